/*
 * Gson model of the login reply: a success flag, a message and an obj block with the token,
 * redirect, employee, department and clock-in settings. Every field has an initializer, so keys
 * missing from the JSON leave empty strings or false rather than null.
 */
package tw.com.dorraro.powereip.model;

import com.google.gson.annotations.SerializedName;

public class Db_login {
    /**
     * Defaults to false, so a reply missing this key reads as a failure.
     */
    @SerializedName("isSuccess")
    public Boolean isSuccess =false;

    @SerializedName("msg")
    public String msg ="";

    @SerializedName("js")
    public String js ="";

   /**
    * Initialised so callers can read obj fields even when the reply has no obj key; the field
    * shares its name with its nested type.
    */
   @SerializedName("obj")
    public obj obj = new obj();

    public static class obj{

        //加密碼重元 進入登入時的重元網址
        @SerializedName("redirect")
        public String redirect ="";


        //是否更改密碼
        @SerializedName("pwd_expires")
        public String pwd_expires = "";

        //身分訊息

        @SerializedName("token")
        public String token = "";

        //公司代號
        @SerializedName("Company_Code")
        public String Company_Code = "";


        //員工代號
        @SerializedName("Login_Employ_No")
        public String Login_Employ_No ="";

        //登入帳號
        @SerializedName("Login_ID")
        public String Login_ID ="";

        //登入者姓名
        @SerializedName("Login_Employ_Name")
        public String  Login_Employ_Name ="";


        //部門代號
        @SerializedName("Login_Department_ID")
        public String     Login_Department_ID ="";


        //部門名稱
        @SerializedName("Login_Department_name")
        public String    Login_Department_name ="";


        //公告列表
        @SerializedName("notice_list")
        public String   notice_list ="";


        //時鐘地圖
        @SerializedName("clock_list")
        public String   clock_list ="";

        //時間卡打卡參數
        @SerializedName("CheckIn")
        public Boolean  CheckIn  = false;


    }



}
