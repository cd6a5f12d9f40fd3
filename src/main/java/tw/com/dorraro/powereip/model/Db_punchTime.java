/*
 * Gson model of a reply listing punch times, each pairing a time with a type.
 */
package tw.com.dorraro.powereip.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//查時間參數
public class Db_punchTime {

    @SerializedName("msg")
    public String msg;

    @SerializedName("isSuccess")
    public Boolean isSuccess;

    @SerializedName("js")
    public String js;

   /**
    * Has no initializer, so it is null when obj is missing.
    */
   @SerializedName("obj")
    public List<Obj> obj;

    public static class Obj{
        @SerializedName("time")
        public String time;
        @SerializedName("type")
        public String type;
    }



}
