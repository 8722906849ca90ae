package kr.co.zalsania.atsmart.basic.data;

/**
 * One call of the device's call log: the number, its caller's name (from the contacts or the
 * messenger server), the call type as its label (R.string.call_in ...), the date, the duration in
 * seconds and the call's row id as its tag. contactKey and contactUri name the device contact of
 * the number, null when it has none.
 */
public class CallRecord {
    public String contactKey = null;
    public String contactUri = null;
    private final String displayName;
    private final String contactLabel;
    private final String phoneNumber;
    private final String date;
    private final String duration;
    private final String callType;
    private final long photoId;
    private final String callTag;

    public CallRecord(String displayName, String contactLabel, String phoneNumber, String date, String duration,
                      String callType, long photoId, String callTag) {
        this.displayName = displayName;
        this.contactLabel = contactLabel;
        this.phoneNumber = phoneNumber;
        this.date = date;
        this.duration = duration;
        this.callType = callType;
        this.photoId = photoId;
        this.callTag = callTag;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getContactLabel() {
        return contactLabel;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public String getCallType() {
        return callType;
    }

    public long getPhotoId() {
        return photoId;
    }

    public String getCallTag() {
        return callTag;
    }
}
