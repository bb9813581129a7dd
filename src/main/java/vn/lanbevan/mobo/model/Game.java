/*
 * Gson-mapped description of one game entry with nine string values: id, name, icon image, url,
 * version, identifier, url scheme, package name and created date. No field is parsed or validated,
 * so version and created_date stay as the received text, and this class does no comparison or date
 * handling. The accessors only read and write fields, and toString prints all nine for logging.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class Game {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("icon_image")
    private String iconImage;

    @SerializedName("url")
    private String url;

    /**
     * Kept as text, and ordering such strings as text puts "10" before "9"; this class does no
     * numeric comparison.
     */
    @SerializedName("version")
    private String version;

    @SerializedName("identifier")
    private String identifier;

    /**
     * The key "url_scheme" maps to urlScheme; like packageName, it is only stored and returned,
     * with no check that it is well formed.
     */
    @SerializedName("url_scheme")
    private String urlScheme;

    @SerializedName("package_name")
    private String packageName;

    /**
     * Stored exactly as the JSON holds it; no date type or format is applied.
     */
    @SerializedName("created_date")
    private String createdDate;

    /**
     * @return the iconImage
     */
    public String getIconImage() {
        return iconImage;
    }

    /**
     * @return the identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    public String getUrlScheme() {
        return urlScheme;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param iconImage
     *            the iconImage to set
     */
    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    /**
     * @param identifier
     *            the identifier to set
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    /**
     * @param packageName
     *            the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Output starts "ModelGame [id=" and lists the fields in declaration order, ending with
     * createdDate; null values print as "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ModelGame [id=");
        builder.append(id);
        builder.append(", name=");
        builder.append(name);
        builder.append(", iconImage=");
        builder.append(iconImage);
        builder.append(", url=");
        builder.append(url);
        builder.append(", version=");
        builder.append(version);
        builder.append(", identifier=");
        builder.append(identifier);
        builder.append(", urlScheme=");
        builder.append(urlScheme);
        builder.append(", packageName=");
        builder.append(packageName);
        builder.append(", createdDate=");
        builder.append(createdDate);
        builder.append("]");
        return builder.toString();
    }

}
