// Stand-in for the ad network's model of a promoted app.
package com.aes.aesadsnetwork.model;

public class AppModel {
    public String title;
    public String packageName;
    public String iconUrl;
}
