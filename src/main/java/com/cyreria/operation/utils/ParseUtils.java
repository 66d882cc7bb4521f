/*
 * Static helpers that convert between hex, binary and text strings and bytes, and that decode or
 * encode fixed-layout hex fields: a reversed 6-byte address, a 6-byte clock, a phase flag string,
 * a packed port byte and a packed pt/unit code. Each compose method maps values back through the
 * same table its parse partner reads, in the opposite direction. No state is kept, and every
 * method works only on its arguments. Several methods return fixed message strings instead of
 * throwing when input is empty or the wrong length.
 */
package com.cyreria.operation.utils;

import android.text.TextUtils;

public class ParseUtils {
    public ParseUtils(){}
    /**
     * 16进制转2进制
     */
    public static String hexString2binaryString(String hexString){
        	// Returns null for null or odd-length input, while an empty string yields an empty
        	// result; any non-hex character makes parseInt throw NumberFormatException.
        	if (hexString == null || hexString.length() % 2 != 0){
                    return null;
        	}
               String bString = "", tmp;
        	for (int i = 0; i < hexString.length(); i++){
                    // Each hex digit is padded to exactly four bits by prefixing zeros and keeping
                    // the last four, e.g. "a5" gives "1010" then "0101", so "10100101".
                    tmp = "0000"
                                  + Integer.toBinaryString(Integer.parseInt(
                                         hexString.substring(i, i + 1), 16));
                    bString += tmp.substring(tmp.length() - 4);
               }
                return bString;
    }
    /**
     * 2进制转16进制
     */
    public static String binaryString2hexString(String bString){
                // Input must be a non-empty multiple of eight bits; otherwise null is returned.
                if (bString == null || bString.equals("") || bString.length() % 8 != 0){
                    return null;
                } else{
                    StringBuffer tmp = new StringBuffer();
                    int iTmp = 0;
                    // Every four characters are weighted 8, 4, 2, 1 into one lowercase hex digit,
                    // so "10100101" yields "a5".
                    for (int i = 0; i < bString.length(); i += 4){
                        iTmp = 0;
                        for (int j = 0; j < 4; j++){
                            iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
                        }
                        tmp.append(Integer.toHexString(iTmp));
                    }
                    return tmp.toString();
                }
    }
    /**
     * Keeps the low byte of a as two lowercase hex digits: 300 is "12c" and becomes "2c", 5
     * becomes "05", and -1 (hex "ffffffff") becomes "ff".
     */
    public static String subLast2(int a){
                String str=Integer.toHexString(a);
                if (str.length()>2){
                    str=str.substring(str.length()-2,str.length());
                }else if (str.length()<2){
                    str="0"+str;
                }
                return str;
    }
    /**
     * Reads hex in two-digit pairs and turns each pair into one char; a trailing odd digit is
     * ignored, so "414" gives "A".
     */
    public static String convertHexToString(String hex){

          StringBuilder sb = new StringBuilder();
          StringBuilder temp = new StringBuilder();

          //49204c6f7665204a617661 split into two characters 49, 20, 4c...
         for( int i=0; i<hex.length()-1; i+=2 ){

              //grab the hex in pairs
              String output = hex.substring(i, (i + 2));
              //convert hex to decimal
              int decimal = Integer.parseInt(output, 16);
              //convert the decimal to character
              sb.append((char)decimal);

              temp.append(decimal);
          }

          return sb.toString();

    }
    /**
     * Writes each char code in lowercase hex without padding, so only codes 0x10 to 0xff give the
     * two-digit pairs convertHexToString reads back; "A\n" becomes "41a".
     */
    public static String convertStringToHex(String str){

          char[] chars = str.toCharArray();

          StringBuffer hex = new StringBuffer();
          for(int i = 0; i < chars.length; i++){
            hex.append(Integer.toHexString((int)chars[i]));
          }

          return hex.toString();

    }
    /**
     * Throws NullPointerException for a null array, since its length is read first.
     */
    public static final String bytesToHexString(byte[] bArray) {
        return bytesToHexString(bArray, bArray.length);
     }

     /**
      * Writes the first length bytes as uppercase two-digit hex, so length must not exceed the
      * array size; masking with 0xFF keeps negative bytes positive, so -1 gives "FF" and 10 gives
      * "0A".
      */
     public static final String bytesToHexString(byte[] bArray, int length) {
          StringBuffer sb = new StringBuffer(length);
          String sTemp;
          for (int i = 0; i < length; i++) {
              sTemp = Integer.toHexString(0xFF & bArray[i]);
              if (sTemp.length() < 2)
               sb.append(0);
              sb.append(sTemp.toUpperCase());
           } return sb.toString();

     }
     /**
      * Builds one byte from each pair of hex digits, high digit first, so "1aFF" gives {0x1a,
      * (byte) 0xFF}; an odd trailing digit is dropped and an empty string gives an empty array.
      */
     public static byte[] hexStringToByte(String str) {
         int length=str.length()/2;
         byte[] result = new byte[length];
         char []c=str.toCharArray();
         for (int i=0;i<length;i++){
             result[i]= (byte) ((toByte(c[i*2])<<4)|toByte(c[i*2+1]));
         }
         return result;
     }
    /**
     * Chooses the lookup table by the char's case, so upper- and lowercase hex may be mixed;
     * digits fall to the lowercase table, which also holds them.
     */
    private static byte toByte(char ch) {
        return (byte) (Character.isUpperCase(ch) ? "0123456789ABCDEF".indexOf(ch)
                : "0123456789abcdef".indexOf(ch));
    }
    /**
     * Writes a (0 to 0xffff) as two bytes in hex, low byte first: 5 gives "0500", 0x123 gives
     * "2301", 0x1234 gives "3412". Values needing more than four hex digits, negatives included,
     * match no branch and give an empty string.
     */
    public static String dealHexString(int a){
        StringBuffer result=new StringBuffer();
        String temp=Integer.toHexString(a);
        if (temp.length()==1){
            result.append("0").append(temp).append("00");
        }else if (temp.length()==2){
            result.append(temp).append("00");
        }else if (temp.length()==3){
            result.append(temp.substring(1,3)).append("0").append(temp.substring(0,1));
        }else if (temp.length()==4){
            result.append(temp.substring(2,4)).append(temp.substring(0,2));
        }
        return result.toString();
    }
    /**
     * Reverses the byte order of a 12-digit, 6-byte hex address, e.g. "112233445566" becomes
     * "665544332211"; empty input or any other length returns a fixed message string instead.
     */
    public static String addressConvert(String address){
        if (TextUtils.isEmpty(address)){
            return "数据为空";
        }else if (address.length()!=12){
            return "数据格式有误";
        }else {
            StringBuffer strbuff = new StringBuffer();
            // Pass i copies the pair at offset 2*(5-i), walking from the last byte to the first.
            for (int i = 0; i < (address.length())/2; i++) {
                strbuff.append(address.substring(2*(5-i),2*(5-i)+2));
            }
            return strbuff.toString();
        }
    }

    /**
     * 不足指定位数时前面补0
     */
    public static String add0(String str,int strLength) {
        // Left-pads str with zeros up to strLength, e.g. ("101", 5) gives "00101"; strings already
        // long enough are returned unchanged, and a null str throws.
        StringBuffer sb = new StringBuffer();
        if (str.length() < strLength) {
            for (int i=0;i<strLength-str.length();i++) {
                sb.append("0");
            }
            str = sb.append(str).toString();
        }
        return str;
    }
    /**
     * Decodes a 12-digit clock whose bytes are, in order, seconds, minutes, hours, day, a
     * weekday/month-tens byte and year within 2000; empty input or any other length returns a
     * fixed message string.
     */
    public static String parseClock(String str){
        if (TextUtils.isEmpty(str)){
            return "数据为空";
        }else if (str.length()!=12){
            return "数据格式有误";
        }else {
            // The high digit of the fifth byte holds the weekday in its top three bits and the
            // month's tens digit in its lowest bit.
            String week=str.substring(8,9);
            String time=str.substring(4,6)+":"+str.substring(2,4)+":"+str.substring(0,2);
            String year="20"+str.substring(10,12);
            String month=str.substring(9,10);
            String day=str.substring(6,8);
            // An odd weekday digit means the month's tens digit is 1; only lowercase hex letters
            // match, so an uppercase letter is treated as even.
            if (!week.equals("1")&&!week.equals("3")&&!week.equals("5")&&!week.equals("7")&&!week.equals("9")&&!week.equals("b")&&!week.equals("d")&&!week.equals("f")){
                month="0"+month;
            }else {
                month="1"+month;
            }
            String weekShow="";
            // The weekday label follows the digit halved, from one for "2"/"3" to seven for
            // "e"/"f"; "0" and "1" leave it empty.
            if (week.equals("2")||week.equals("3")){
                weekShow="一";
            }
            if (week.equals("4")||week.equals("5")){
                weekShow="二";
            }
            if (week.equals("6")||week.equals("7")){
                weekShow="三";
            }
            if (week.equals("8")||week.equals("9")){
                weekShow="四";
            }
            if (week.equals("a")||week.equals("b")){
                weekShow="五";
            }
            if (week.equals("c")||week.equals("d")){
                weekShow="六";
            }
            if (week.equals("e")||week.equals("f")){
                weekShow="七";
            }
            // For example "00301015b124" gives seconds 00, minutes 30, hours 10, day 15, digit b
            // (odd, weekday five) and month 11, so "2024-11-15 10:30:00" followed by the
            // weekday-five label.
            return year+"-"+month+"-"+day+" "+time+"星期"+weekShow;
        }
    }

    /**
     * Reads a 4-char flag string where positions 1, 2 and 3 flag phases C, B and A; the first "1"
     * in that order wins and position 0 is never read, so "0110" gives C.
     */
    public static String parsePhase(String str){
      if (TextUtils.isEmpty(str)){
                return "数据为空";
        }else if(str.length()!=4){
                return "数据格式有误";
        }else {
                if ("1".equals(str.substring(1,2))){
                        return "C相";
                    }else if ("1".equals(str.substring(2,3))){
                return "B相";
            }else if ("1".equals(str.substring(3,4))){
                return "A相";
            }else {
                return "无效数据";
            }
        }
    }
    /**
     * Splits a binary string into a rate code (all bits before the last five) and an interval (the
     * last five bits as a decimal): "1100101" gives code "11" and interval 5, returned as {"2400",
     * "5"}. Shorter than five bits, the whole string is the interval and the rate is 0; an empty
     * string makes parseInt throw.
     */
    public static String[] parsePort(String str){
        String secondIntPort;
        String interval;
        if (str.length()<5){
            secondIntPort="0";
            interval=String.valueOf(Integer.parseInt(str,2));
        }else {
            secondIntPort=str.substring(0,str.length()-5);
            interval=String.valueOf(Integer.parseInt(str.substring(str.length()-5,str.length()),2));
        }
        secondIntPort=secondIntPort.replaceFirst("^0+(?=.)","");

       String secondInt="0";
        // The code is compared as text, so its leading zeros are stripped first; any unlisted code
        // leaves the rate at "0".
        switch (secondIntPort){
            case "0":
                secondInt="0";
                break;
            case "1":
                secondInt="600";
                break;
            case "10":
                secondInt="1200";
                break;
            case "11":
                secondInt="2400";
                break;
            case "100":
                secondInt="4800";
                break;
            case "101":
                secondInt="7200";
                break;
            case "110":
                secondInt="9600";
                break;
            case "111":
                secondInt="19200";
                break;
        }
        String result[]={secondInt,interval};
        return result;
    }
    /**
     * Packs a rate and an interval into an 8-bit binary string, using the rate table of parsePort
     * in reverse; an unlisted rate gives code "0".
     */
    public static String composePort(String rate,String interval){
        String portRate="0";
        switch (rate){
            case "0":
                portRate="0";
                break;
            case "600":
                portRate="1";
                break;
            case "1200":
                portRate="10";
                break;
            case "2400":
                portRate="11";
                break;
            case "4800":
                portRate="100";
                break;
            case "7200":
                portRate="101";
                break;
            case "9600":
                portRate="110";
                break;
            case "19200":
                portRate="111";
                break;
        }
        // The interval becomes binary, left-padded to five bits; e.g. ("2400", "5") gives "00101",
        // then "1100101", then "01100101".
        String intervalBits=Integer.toBinaryString(Integer.valueOf(interval));
        int iniSize=intervalBits.length();
        StringBuffer sb=new StringBuffer(intervalBits);
        while (iniSize<5){
            sb.insert(0,"0");
            iniSize=sb.length();
        }
       sb.insert(0,portRate);
        // Zeros are added in front until the string reaches eight bits; a longer string is left as
        // is.
        while (sb.length()<8){
            sb.insert(0,"0");
        }
        return sb.toString();
    }

    /**
     * Maps a two-digit code 00 to 15 to {pt, unit} with pt = 4 + code/4 and unit = 1 + code%4,
     * e.g. "09" gives {"6", "2"}; any other string gives two empty strings.
     */
    public static String[] intAndUnit(String str){

        String pt="";
        String unit="";
        switch (str){
            case "00":
                pt="4";
                unit="1";
                break;
            case "01":
                pt="4";
                unit="2";
                break;
            case "02":
                pt="4";
                unit="3";
                break;
            case "03":
                pt="4";
                unit="4";
                break;
            case "04":
                pt="5";
                unit="1";
                break;
            case "05":
                pt="5";
                unit="2";
                break;
            case "06":
                pt="5";
                unit="3";
                break;
            case "07":
                pt="5";
                unit="4";
                break;
            case "08":
                pt="6";
                unit="1";
                break;
            case "09":
                pt="6";
                unit="2";
                break;
            case "10":
                pt="6";
                unit="3";
                break;
            case "11":
                pt="6";
                unit="4";
                break;
            case "12":
                pt="7";
                unit="1";
                break;
            case "13":
                pt="7";
                unit="2";
                break;
            case "14":
                pt="7";
                unit="3";
                break;
            case "15":
                pt="7";
                unit="4";
                break;
        }
        String result[]={pt,unit};
        return result;
    }
    /**
     * Joins pt and unit and returns (pt-4)*4 + (unit-1) as text without zero padding, e.g. ("6",
     * "2") gives "9"; unlisted pairs give an empty string.
     */
    public static String composeIntAndUnit(String pt,String unit){
        String result="";
        StringBuffer sb=new StringBuffer();
        sb.append(pt).append(unit);
        String temp=sb.toString();
        switch (temp){
            case "41":
                result="0";
                break;
            case "42":
                result="1";
                break;
            case "43":
                result="2";
                break;
            case "44":
                result="3";
                break;
            case "51":
                result="4";
                break;
            case "52":
                result="5";
                break;
            case "53":
                result="6";
                break;
            case "54":
                result="7";
                break;
            case "61":
                result="8";
                break;
            case "62":
                result="9";
                break;
            case "63":
                result="10";
                break;
            case "64":
                result="11";
                break;
            case "71":
                result="12";
                break;
            case "72":
                result="13";
                break;
            case "73":
                result="14";
                break;
            case "74":
                result="15";
                break;
        }

        return result;
    }
}
