/*
 * Holds the description of one device as string fields plus an enabled flag. Fields are set one at
 * a time through setters after construction and read back through getters. No setter validates or
 * converts its value, and no field depends on another.
 */
package zaltelor.glaa91.com.post.model;

public class DeviceInfo {
    /**
     * Only deviceId and deviceName get values from the constructor; address has no default and
     * stays null until setAddress is called.
     */
    private String deviceId, deviceName, address;
    /**
     * Boxed Boolean starting at false; setEnabled(null) makes isEnabled return null, which throws
     * a NullPointerException if the caller unboxes it into a boolean.
     */
    private Boolean enabled = false;
    /**
     * These string fields start as empty strings rather than null, so getters on a freshly built
     * device return "" for them.
     */
    private String description = "", status = "", mode = "", type = "", unit = "", model = "";
    private String serial = "", version = "", location = "", group = "", code = "", state = "", note = "", owner = "";



    /**
     * Copies only the id and name into fields; every other field keeps its declared default until
     * its setter runs.
     */
    public DeviceInfo(String deviceId, String deviceName, Integer index, int imageResourceId, String iconCode){
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }
    public void setType(String type) {
        this.type = type;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setNickname(String value) {
    }

    public void setSignal(String value) {
    }

    public void setBattery(String value) {
    }

    public void setComment(String value) {
    }

    public void setFirmware(String value) {
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setState(String state) {
        this.state = state;
    }
    public void setCode(String code) {
        this.code = code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
    public void setDirty(Boolean isDirty) {
    }

    /**
     * Replaces the name in place; ChangeNameDialog uses this to rename entries of the shared
     * device list after the server accepts the change.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public String getDeviceId() {
        return deviceId;
    }
    public String getMode() { return mode; }
    public String getUnit() { return unit; }
    public String getType() { return type; }

    public String getLocation() { return location; }

    public String getSerial() { return serial; }

    public String getStatus() { return status; }

    public String getVersion() { return version; }

    public String getModel() { return model; }

    public String getGroup() { return group; }

    public String getState() { return state; }

    public String getCode() { return code; }

    public String getNote() { return note; }

    public String getOwner() { return owner; }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAddress() {
        return address;
    }
    public String getDescription() { return description; }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
    public void setMode(String mode)
    {
        this.mode = mode;
    }
    public void setUnit(String unit)
    {
        this.unit = unit;
    }
}
