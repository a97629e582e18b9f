/*
 * Holds the profile values of a user as plain text fields, each with a getter and a setter.
 * Nothing is checked or converted on the way in or out, so the ids stay text and callers parse
 * them when they need numbers.
 */
package test.andrew.wow;

/**
 * The profile part of the user (UserData.profile_infos). All values are kept as text; the ids of
 * occupation and gender are numbers in text form. user_picture is the URL of the photo.
 */
public class ProfileInfo {

    /**
     * Fields start as null, not as empty text, so readers must handle null for any value that was
     * never set.
     */
    public String user_picture;
    public String user_cnic;
    public String user_phone;
    /**
     * Stored as given; text that is not a number is kept and returned unchanged.
     */
    public String user_occupation_id;
    /**
     * Like the occupation id, kept as text with no check that it is numeric.
     */
    public String user_gender_id;
    public String user_address;
    public String user_brt_number;
    public String dcm_name;
    /**
     * Kept as text exactly as received; it is never parsed into a date here.
     */
    public String profile_verification_date;

    public String getUserPicture() {
        return user_picture;
    }

    public void setUserPicture(String user_picture) {
        this.user_picture = user_picture;
    }

    public String getUserCnic() {
        return user_cnic;
    }

    public void setUserCnic(String user_cnic) {
        this.user_cnic = user_cnic;
    }

    public String getUserPhone() {
        return user_phone;
    }

    public void setUserPhone(String user_phone) {
        this.user_phone = user_phone;
    }

    /**
     * Returns the raw text; a caller needing the number must parse it and handle null or
     * non-numeric text.
     */
    public String getUserOccupationId() {
        return user_occupation_id;
    }

    public void setUserOccupationId(String user_occupation_id) {
        this.user_occupation_id = user_occupation_id;
    }

    /**
     * Returns the raw text, which may be null; parsing is left to the caller.
     */
    public String getUserGenderId() {
        return user_gender_id;
    }

    public void setUserGenderId(String user_gender_id) {
        this.user_gender_id = user_gender_id;
    }

    public String getUserAddress() {
        return user_address;
    }

    public void setUserAddress(String user_address) {
        this.user_address = user_address;
    }

    public String getUserBrtNumber() {
        return user_brt_number;
    }

    public void setUserBrtNumber(String user_brt_number) {
        this.user_brt_number = user_brt_number;
    }

    public String getDcmName() {
        return dcm_name;
    }

    public void setDcmName(String dcm_name) {
        this.dcm_name = dcm_name;
    }

    public String getProfileVerificationDate() {
        return profile_verification_date;
    }

    public void setProfileVerificationDate(String profile_verification_date) {
        this.profile_verification_date = profile_verification_date;
    }
}
