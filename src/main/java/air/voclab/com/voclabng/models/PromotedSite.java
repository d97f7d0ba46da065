/*
 * Holds one promoted site as read from JSON by Gson, each field taking the key of the same name.
 * Dates stay as strings, and the class has no database table.
 */
package air.voclab.com.voclabng.models;

import com.google.gson.annotations.SerializedName;

public class PromotedSite {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("url")
    public String url;
    @SerializedName("logo")
    public String logo;
    @SerializedName("position")
    public int position;
    @SerializedName("targets_bf")
    public int targets_bf;
    @SerializedName("created_at")
    public String created_at;
    @SerializedName("updated_at")
    public String updated_at;

}
