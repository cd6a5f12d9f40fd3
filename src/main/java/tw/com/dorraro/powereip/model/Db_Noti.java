/*
 * Gson model of a server reply whose obj holds a single enable flag.
 */
package tw.com.dorraro.powereip.model;

import com.google.gson.annotations.SerializedName;

public class Db_Noti {
    @SerializedName("msg")
    public String msg = "";

    @SerializedName("isSuccess")
    public Boolean isSuccess;

    @SerializedName("js")
    public String js;

   @SerializedName("obj")
    public Obj obj;
    public static class Obj{
        @SerializedName("enable")
        public Boolean  enable;
    }
}
