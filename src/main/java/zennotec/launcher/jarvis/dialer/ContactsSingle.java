/*
 * Holds one contact's fields in a plain mutable object that callers fill through the setters. With
 * only the default constructor, the ids and counts start at 0 and the strings at null until they
 * are set.
 */
package zennotec.launcher.jarvis.dialer;

/**
 * One contact as the dialer and search show it: id, name, photo URI, starred flag, times
 * contacted and lookup key.
 */
public class ContactsSingle {
    private long CONTACT_ID;
    private String CONTACT_NAME;
    private String CONTACT_IMAGE;
    private int STARRED;
    private int TIMES_CONTACTED;
    private String LOOK_UP_KEY;

    /**
     * AllContactsFragment appends this id to the contacts content URI to open the contact.
     */
    public long getCONTACT_ID() {
        return CONTACT_ID;
    }

    public void setCONTACT_ID(long CONTACT_ID) {
        this.CONTACT_ID = CONTACT_ID;
    }

    public String getCONTACT_NAME() {
        return CONTACT_NAME;
    }

    public void setCONTACT_NAME(String CONTACT_NAME) {
        this.CONTACT_NAME = CONTACT_NAME;
    }

    /**
     * Passed to Glide as the photo source, so it may stay null.
     */
    public String getCONTACT_IMAGE() {
        return CONTACT_IMAGE;
    }

    public void setCONTACT_IMAGE(String CONTACT_IMAGE) {
        this.CONTACT_IMAGE = CONTACT_IMAGE;
    }

    public int getSTARRED() {
        return STARRED;
    }

    public void setSTARRED(int STARRED) {
        this.STARRED = STARRED;
    }

    public int getTIMES_CONTACTED() {
        return TIMES_CONTACTED;
    }

    public void setTIMES_CONTACTED(int TIMES_CONTACTED) {
        this.TIMES_CONTACTED = TIMES_CONTACTED;
    }

    public String getLOOK_UP_KEY() {
        return LOOK_UP_KEY;
    }

    public void setLOOK_UP_KEY(String LOOK_UP_KEY) {
        this.LOOK_UP_KEY = LOOK_UP_KEY;
    }
}
