/*
 * Holds one module's identity, display data and flags as package-private fields set by code in the
 * same package. Outside the package, only the status label and group name can change, through
 * their setters; every other field is read-only there.
 */
package com.appyet.data;

public class Module {
    // filled by DataManager
    Long moduleId;
    String guid;
    String type;
    String name;
    String icon;
    /**
     * The only text field besides groupName that outside code may overwrite after loading.
     */
    String statusLabel;
    String jsonData;
    String groupName;
    boolean isCreatedByUser;
    /**
     * This flag, like the other two booleans, is read through a getter named getIs… rather than
     * is….
     */
    boolean isStickyOnTop;
    boolean isHomeLauncherVisible;

    public Long getModuleId() {
        return moduleId;
    }

    public String getGuid() {
        return guid;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean getIsCreatedByUser() {
        return isCreatedByUser;
    }

    public boolean getIsStickyOnTop() {
        return isStickyOnTop;
    }

    public boolean getIsHomeLauncherVisible() {
        return isHomeLauncherVisible;
    }
}
