/*
 * Holds on/off switches for features, filled by Gson through the @SerializedName keys and shared
 * through a lazily created instance. Every switch starts true except meButton, which starts false.
 * The class has an implicit no-argument constructor, so Gson runs these initialisers, and a key
 * missing from the JSON keeps its default. An object parsed by Gson stays separate from the shared
 * one until it is passed to setInstance.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class AppFeatureToggles {

    @SerializedName("event")
    private boolean event = true;

    @SerializedName("game")
    private boolean game = true;

    @SerializedName("chat")
    private boolean chat = true;

    private boolean other = true;

    @SerializedName("me_button")
    private boolean meButton = false;

    /**
     * Stays null until getInstance creates it or setInstance assigns one. setInstance is an
     * instance method, yet it replaces this static for every caller.
     */
    private static AppFeatureToggles instance;

    /**
     * 
     * @return AppFeatureToggles
     */
    public static AppFeatureToggles getInstance() {
        if (instance == null) {
            instance = new AppFeatureToggles();
        }
        return instance;
    }

    /**
     * @return the meButton
     */
    public boolean isMeButton() {
        return meButton;
    }

    /**
     * 
     * @return boolean
     */
    public boolean isEvent() {
        return event;
    }

    /**
     * 
     * @return boolean
     */
    public boolean isGame() {
        return game;
    }

    /**
     * 
     * @return boolean
     */
    public boolean isChat() {
        return chat;
    }

    /**
     * 
     * @return boolean
     */
    public boolean isOther() {
        return other;
    }

    /**
     * 
     * @param instance
     *            instance
     */
    public void setInstance(AppFeatureToggles instance) {
        AppFeatureToggles.instance = instance;
    }

    /**
     * @param meButton
     *            the meButton to set
     */
    public void setMeButton(boolean meButton) {
        this.meButton = meButton;
    }

    /**
     * 
     * @param event
     *            event
     */
    public void setEvent(boolean event) {
        this.event = event;
    }

    /**
     * 
     * @param game
     *            game
     */
    public void setGame(boolean game) {
        this.game = game;
    }

    /**
     * 
     * @param chat
     *            chat
     */
    public void setChat(boolean chat) {
        this.chat = chat;
    }

    /**
     * 
     * @param other
     *            other
     */
    public void setOther(boolean other) {
        this.other = other;
    }

    /**
     * 
     * @return String
     */
    public String getContent() {
        // Joins four switches in the order chat, event, game, meButton and leaves out other; with
        // the defaults the result is "truetruetruefalse".
        return String.valueOf(chat) + String.valueOf(event) + String.valueOf(game) + String.valueOf(meButton);
    }

}
