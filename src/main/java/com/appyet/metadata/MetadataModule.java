package com.appyet.metadata;

public class MetadataModule {
    public long Id;
    public String Guid;
    public String Type;
    public String Name;
    public boolean IsExplorable;
    public String Icon;
    public String JsonData;
    public String GroupName;
    public boolean IsStickyOnTop;
    public boolean IsHomeLauncherVisible;
    // RSS url of a Feed/Media module, XML-RPC url of a Forum module
    public String Link;
}
