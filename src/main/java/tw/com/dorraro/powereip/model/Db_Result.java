/*
 * Gson model of a server reply whose obj is read as a plain string, not a nested object.
 */
package tw.com.dorraro.powereip.model;

import com.google.gson.annotations.SerializedName;

public class Db_Result {

    @SerializedName("msg")
    public String msg;

    @SerializedName("isSuccess")
    public Boolean isSuccess;

    @SerializedName("js")
    public String js;

   @SerializedName("obj")
    public String obj;



}
