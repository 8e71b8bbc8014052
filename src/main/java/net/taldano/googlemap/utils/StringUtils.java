package net.taldano.googlemap.utils;

public class StringUtils {

    //手机号码: 11 digits, 1 then 3 to 9
    public static boolean isMobileNumber(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    //密码: 8 to 32 characters with at least one letter and one digit
    public static boolean validePassword(String password) {
        return password != null && password.matches("(?=.*[A-Za-z])(?=.*\\d).{8,32}");
    }

    //去掉国家码: "+86-13800138000" gives "13800138000"
    public static String localPhone(String phone) {
        if (phone == null) {
            return "";
        }
        // With no '-', lastIndexOf gives -1 and the whole string is kept. "13800138000" stays as
        // it is.
        return phone.substring(phone.lastIndexOf('-') + 1);
    }

    //昵称: the display name, or 用户 and the last four digits of the phone
    public static String userNickName(String displayName, String phone) {
        if (displayName != null && displayName.length() > 0) {
            return displayName;
        }
        String local = localPhone(phone);
        // Fewer than four digits keeps them all. "+86-13800138020" gives 用户8020.
        return "用户" + local.substring(Math.max(0, local.length() - 4));
    }
}
