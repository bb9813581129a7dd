/*
 * Gson-mapped profile record with eight string values read from the keys id, first_name,
 * last_name, name, link, username, gender and locale. Each accessor only reads or writes its
 * field, with no checks or conversion, so a key absent from the JSON leaves that field null.
 * toString lists every field in declaration order for logging.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class FacebookInfo {
    /**
     * Kept as a String; no numeric conversion is done here.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    /**
     * Stored separately from first_name and last_name; nothing here derives one from the others,
     * so name can disagree with them if the JSON does.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("link")
    private String link;

    /**
     * The key is "username" in lower case, while the field and its accessors use userName.
     */
    @SerializedName("username")
    private String userName;

    @SerializedName("gender")
    private String gender;

    @SerializedName("locale")
    private String locale;

    /**
     * 
     * @return String
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * 
     * @return String
     */
    public String getGender() {
        return gender;
    }

    /**
     * 
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @return String
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * 
     * @return String
     */
    public String getLink() {
        return link;
    }

    /**
     * 
     * @return String
     */
    public String getLocale() {
        return locale;
    }

    /**
     * 
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @return String
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 
     * @param gender
     *            gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * 
     * @param locale
     *            locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * 
     * @param firstName
     *            firstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * 
     * @param id
     *            id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @param lastName
     *            lastName
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * 
     * @param link
     *            link
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * 
     * @param name
     *            name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @param userName
     *            userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Builds "ModelFacebookInfo [id=..., firstName=..., ..., locale=...]" with the eight fields in
     * declaration order; a null field appears as the text "null", because StringBuilder.append
     * writes null that way.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ModelFacebookInfo [id=");
        builder.append(id);
        builder.append(", firstName=");
        builder.append(firstName);
        builder.append(", lastName=");
        builder.append(lastName);
        builder.append(", name=");
        builder.append(name);
        builder.append(", link=");
        builder.append(link);
        builder.append(", userName=");
        builder.append(userName);
        builder.append(", gender=");
        builder.append(gender);
        builder.append(", locale=");
        builder.append(locale);
        builder.append("]");
        return builder.toString();
    }
}
