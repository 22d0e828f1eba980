/*
 * Helpers that swap Latin and Persian digits, round and format numbers, group prices, step dates
 * back by days, and turn a date string into a digit code and back. Digit swapping rests on the
 * parallel en and fa tables, where the same index holds the same digit. PriceProgress, PriceGet
 * and RemoveDayFromDate pass their text through those swaps. The shared static formatter is used
 * only by PriceProgress.
 */
package ir.rallevan.salesman.mtools;

import android.content.Context;
import android.provider.Settings;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Numbers {

    /**
     * Pattern "#" prints the whole-number part with no grouping or decimals. The fraction is
     * rounded half-even, so 2.5 gives 2 and 3.5 gives 4.
     */
    static DecimalFormat formatter = new DecimalFormat("#");
    public static boolean refresh = false;

    ///////////////////////////
    static char[] en = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    /**
     * Same order as en, so fa[j] is the Persian form of en[j].
     */
    static char[] fa = { '۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹' };



    /**
     *
     * @param DVal
     *            value to format
     * @param format
     *            pattern such as 0.00 or 000.000
     * @return the formatted value
     */
    public static String Format(double DVal, String format) {

        // A new formatter is built on each call from the caller's pattern and uses the default
        // locale's symbols.
        DecimalFormat myFormatter = new DecimalFormat(format);
        return myFormatter.format(DVal);
    }
    ////////////////////////////////

    public static String ChangeToEnglish(String str) {

        // A null input makes str.length() throw, and the catch turns that into an empty string.
        // Characters that are not Persian digits are copied unchanged.
        try {
            StringBuilder strOut = new StringBuilder();
            boolean flag;
            for (int i = 0; i < str.length(); i++) {

                flag = true;

                for (int j = 0; j < en.length; j++) {
                    if (str.charAt(i) == fa[j]) {
                        strOut.append(en[j]);
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    strOut.append(str.charAt(i));
                }

            }

            return strOut.toString();


        } catch (Exception e) {
            return "";
        }

    }


    /**
     * Mirror of ChangeToEnglish but without the catch, so a null input throws.
     */
    public static String ChangeToPersian(String str) {

        StringBuilder strOut = new StringBuilder();
        boolean flag;
        for (int i = 0; i < str.length(); i++) {

            flag = true;

            for (int j = 0; j < fa.length; j++) {
                if (str.charAt(i) == en[j]) {
                    strOut.append(fa[j]);
                    flag = false;
                    break;
                }
            }
            if (flag) {
                strOut.append(str.charAt(i));
            }

        }
        return strOut.toString();
    }

    //Round a number to a specific count of decimals
    public static double round(double x,int n){
        // Example: x = 3.14159 and n = 2 give a factor of 100, then Math.round(314.159) = 314, so
        // the result is 3.14.
        if(n<0) throw new IllegalArgumentException();
        double factor= (long)Math.pow(10,n);
        return Math.round(x * factor) / factor;
    }
    // Formats the number and inserts Seperator after every NumberBoundary digits
    // from the right, giving back the processed string in farsi digits
    public static String PriceProgress(double NumStr, String Seperator,
                                       int NumberBoundary) {
        String str;
        // The sign is put back in front after grouping, so -1500 gives -1,500.
        String sign = Math.round(NumStr) < 0 ? "-" : "";
        // The absolute value is formatted as a whole number and brought to Latin digits, because
        // the parseFloat check below needs Latin digits. The sign test rounds first, so -0.4 gets
        // no minus sign.
        str = formatter.format(Math.abs(NumStr));
        str = ChangeToEnglish(str);


        //////////////////////////////////////
        StringBuilder sb = new StringBuilder();
        // Digits are copied in reverse with commas dropped, so grouping can count from the first
        // character. If parseFloat rejects the result, "0" is returned.
        String str2;
        try {
            for (int i = str.length() - 1; i >= 0; i--) {
                if (str.charAt(i) != ',')//
                {

                    sb.append(str.charAt(i));
                }
            }
            str2 = sb.toString();
            Float.parseFloat(str2);
        } catch (Exception ex) {
            return "0";
        }
        ///////////////////////////////////////
        // A group size of 0 means one group: no separator.
        if (NumberBoundary == 0) NumberBoundary = str2.length();

        // Example with 1234567, "," and 3: the reversed text 7654321 becomes 765,432,1, with no
        // separator after the last character. That reverses to 1,234,567 before the digits become
        // Persian.
        StringBuilder newString = new StringBuilder();

        for (int i = 0; i <= str2.length() - 1; i++) {

            newString.append(str2.charAt(i));
            if (((i + 1) % NumberBoundary == 0) && (i != str2.length() - 1)) {
                newString.append(Seperator);//
            }

        }
        str = newString.toString();
        str = new StringBuffer(str).reverse().toString();
        str = ChangeToPersian(str);


	    ////////////////////////////////////////



        return sign + str;
    }

    /**
     * Only commas are stripped before parsing, so empty text or text grouped with another
     * separator makes parseDouble throw NumberFormatException.
     */
    public static Double PriceGet(String DoubleStr) {
        DoubleStr=DoubleStr.replace(",","");
        DoubleStr = ChangeToEnglish(DoubleStr);
        return Double.parseDouble(DoubleStr);
    }
    /*************************************************************************************************************/

    public static String RemoveDayFromDate(String Date,int days) {

        // Expects "year/month/day". A shortfall borrows months counted as 30 days each: day 5 minus
        // 10 gives -5, which becomes 25, and month 1 wraps to 12 of the previous year.
        String[]date = Date.split("/");
        // The result is zero-padded and returned in Latin digits. Large shortfalls borrow
        // repeatedly: day 5 minus 70 becomes day 25 three months back.
        int Year=Integer.parseInt(date[0]);
        int Month=Integer.parseInt(date[1]);
        int Day=(Integer.parseInt(date[2])-days);
        while(Day<1)
        {
            Day+=30;
            Month--;
            if(Month<1)
            {
                Month += 12;
                Year--;
            }
        }

        String M=Month+"";
        if(Month<10) M= "0" + Month;
        String D=Day+"";
        if(Day<10) D = "0" + Day;
        String NowDate=Year+"/" + M+ "/" + D;
        NowDate=ChangeToEnglish(NowDate);

        return NowDate;

    }




    /**
     * Offsets that encryptDate adds to the three parts and decryptDate subtracts.
     */
    private static int dp=1876,mp=4965,yp=2386;
    /**
     * Drops hyphens, reverses the whole string character by character, splits the reversed text on
     * "/", adds dp, mp and yp to the three numbers and concatenates the sums. Example: 1234/56/78
     * reverses to 87/65/4321. Then 87 + 1876, 65 + 4965 and 4321 + 2386 give 196350306707. Input
     * shorter than ten characters takes the fixed-date path instead.
     */
    public static String encryptDate(String beforeencryptDate)
    {
        String ss="";
        beforeencryptDate=beforeencryptDate.replace("-","");
        if(beforeencryptDate.length()<10) return decryptDate("1400/01/01");
        for(int i= beforeencryptDate.length()-1;i>=0;i--)
            ss+=beforeencryptDate.charAt(i);



        String date[]=ss.split("/");



        return Integer.parseInt(date[0])+dp +""+(Integer.parseInt(date[1])+mp) + "" + (Integer.parseInt(date[2])+yp);






    }

    /**
     * Reads three fixed four-character fields, subtracts the same offsets, joins them with "/" and
     * reverses the result. So 196350306707 gives 87/65/4321, then 1234/56/78. Input shorter than
     * ten characters after removing hyphens yields the fixed default date.
     */
    public static String decryptDate(String Date)
    {
        String ss="";
        Date=Date.replace("-","");
        if(Date.length()<10) return "1400/01/01";
        Date=(Integer.parseInt(Date.substring(0,4))-dp)+"/"+(Integer.parseInt(Date.substring(4,8))-mp)+ "/" + (Integer.parseInt(Date.substring(8,12))-yp);

        for(int i= Date.length()-1;i>=0;i--)
            ss+=Date.charAt(i);

        return ss;


    }


    /**
     *    دریافت مقدار شناسه انروید داخل گوشی
     *
     * @param context
     * @return AndroidID
     */
    public static String getAndroidId(Context context) {

        // Any exception from the settings lookup falls through to the empty-string return.
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {

        }

        return "";
    }


    public static String GetBy1(float a)
    {

        // Keeps at most one decimal place and drops trailing zeros, so 2.0 gives 2 and 2.36 gives
        // 2.4. GetBy2 and GetBy3 do the same with two and three places.
        NumberFormat formatter = new DecimalFormat("#.#");
        return formatter.format(a);
    }

    public static String GetBy2(float a)
    {

        NumberFormat formatter = new DecimalFormat("#.##");
        return formatter.format(a);
    }

    public static String GetBy3(float a)
    {

        NumberFormat formatter = new DecimalFormat("#.###");
        return formatter.format(a);
    }



}
