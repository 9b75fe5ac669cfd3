/*
 * Utility helpers for this app: formatting timestamps (including "time ago" labels measured
 * against a clock fetched from a remote server, with the device clock as fallback), joining upload
 * names, and saving a string preference. openBHS keeps a per-day JSON array of behaviour records
 * in ACache under one key. When a new record arrives on a different day from the first cached
 * record, the array is uploaded and reset before the record is appended.
 */
package com.selnotor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.model.MultiUploadResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolUtil {

    /**
     * ACache key holding the JSON array of behaviour records; each entry has "bhID" and a "time"
     * string in yyyy-MM-dd HH:mm:ss.
     */
    private static final String BHS = "bhsArray";

    /**
     * 将时间戳转换为时间
     */
    public static String timeStampToStr(long time) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        return df.format(new Timestamp(time));
    }

    /**
     * 将List转换成string
     */
    public static String converListToStr(List<MultiUploadResult> datas) {
        StringBuilder result = new StringBuilder();
        boolean flag = false;
        // The flag skips the comma before the first item, so names a, b, c give "a,b,c". An empty
        // list gives "".
        for (int i = 0; i < datas.size(); i++) {
            if (flag) {
                result.append(",");
            } else {
                flag = true;
            }
            result.append(datas.get(i).getContent().getUploadName());
        }

        return result.toString();
    }

    /**
     * 格式化时间
     */
    public static String showFormatDate(String time) {

        String formatDate;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long currentTime = 0;
        try {
            currentTime = df.parse(time).getTime();

            // Elapsed whole minutes between the time fetched by getCurrentDate and the parsed
            // time. A future time gives a negative value and falls into "just now".
            long minute = (getCurrentDate() - currentTime) / 1000 / 60;

            if (minute <= 1) {
                formatDate = "刚刚";
            } else if (minute < 60) {
                formatDate = String.valueOf(minute) + "分钟前";
            } else if (minute < (24 * 60)) {
                // Integer division truncates: 90 minutes gives "1小时前".
                formatDate = String.valueOf(minute / 60) + "小时前";
            } else if (minute < (2 * 24 * 60)) {
                formatDate = "昨天";
            } else if (minute < (3 * 24 * 60)) {
                formatDate = "前天";
            } else {
                // Drops the trailing ":ss", so "2015-03-04 10:20:30" shows as "2015-03-04 10:20".
                formatDate = time.substring(0, time.length() - 3);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            formatDate = "2015-01-01";
        }

        return formatDate;
    }

    /**
     * Stores one string in the private "LETTER" preferences file. commit() writes synchronously
     * before returning.
     */
    public static void writeStrData(String key, String data, Activity activity) {

        SharedPreferences mySharedPreferences = activity.getSharedPreferences("LETTER",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, data);
        editor.commit();
    }


    /**
     * Returns epoch millis from the server's HTTP Date header. On any exception it uses the device
     * clock instead. This is a blocking network call. URLConnection.getDate() returns 0 when the
     * header is absent, and that 0 is returned as is.
     */
    public static long getCurrentDate() {

        //获取网络时间

        long time = 0;

        try {
            URL url = new URL("http://www.bjtime.cn");

            URLConnection uc = url.openConnection();

            uc.connect();

            time = uc.getDate();
            ((HttpURLConnection) uc).disconnect();

        } catch (Exception e) {

            e.printStackTrace();

            Date date = new Date();
            time = date.getTime();
        } finally {

            // Returning from finally makes the method always return time, even if an exception
            // escapes the catch block.
            return time;
        }

    }

    /**
     * Same network-time lookup as getCurrentDate, but formatted as yyyy-MM-dd HH:mm:ss, with local
     * time used on failure.
     */
    public static String getCurrentTime() {
        String strTime = null;

        try {
            URL url = new URL("http://www.bjtime.cn");

            URLConnection uc = url.openConnection();

            uc.connect();

            long ld = uc.getDate();
            ((HttpURLConnection) uc).disconnect();

            Date date = new Date(ld);

            SimpleDateFormat outFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            strTime = outFormat.format(date);

        } catch (Exception e) {

            e.printStackTrace();

            Date date = new Date();

            SimpleDateFormat outFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            strTime = outFormat.format(date);
        } finally {

            return strTime;
        }

    }

    /**
     * On a parse failure this returns 0, which callers then treat as the epoch.
     */
    public static long ConvertDateStringToLong(String strDate) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        try {
            time = df.parse(strDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static int getDay(long time) {

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(time);

        // Day of the month in the default time zone. Jan 31 and Feb 1 give 31 and 1, which differ
        // even though the days are adjacent.
        return calendar.get(Calendar.DATE);
    }

    /**
     * Uses the same pattern that ConvertDateStringToLong parses, so stored times round-trip at
     * second precision.
     */
    private static String convertTimeToStr(long time) {
        Date date = new Date(time);
        SimpleDateFormat outFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return outFormat.format(date);
    }

    public static void openBHS(Context context, String bhsID) {

        long time1 = System.currentTimeMillis();

        // time2 is now plus one day. time2 - time3 >= one day therefore reduces to now >= time3,
        // the time of the first cached record.
        long time2 = time1 + 24 * 60 * 60 * 1000;

        ACache mCache = ACache.get(context);

        if (mCache.getAsJSONArray(BHS) != null) {
            try {
                // Only the first entry's time is checked. It marks when the current batch started,
                // because the array is reset whenever a new batch begins.
                JSONObject jsonObject = mCache.getAsJSONArray(BHS).getJSONObject(0);
                long time3 = ConvertDateStringToLong(jsonObject
                        .getString("time"));
                if ((time2 - time3 >= 24 * 60 * 60 * 1000)) {
                    // Upload happens before removal. uploadBHSData serialises the array into the
                    // request params synchronously, so clearing the cache afterwards does not
                    // affect what is sent.
                    uploadBHSData(context);
                    mCache.remove(BHS);
                    JSONArray jsonArray = new JSONArray();
                    mCache.put(BHS, jsonArray);
                    System.out.println("clear");
                } else {
                    long time4 = ConvertDateStringToLong(jsonObject.getString("time"));
                    // Reached only when the first record's time is later than now. Compares the
                    // day of month of tomorrow (time2) against that record's day.
                    int day1 = ToolUtil.getDay(time2);
                    int day2 = ToolUtil.getDay(time4);
                    int day3 = day1 - day2;
                    if (day3 != 0) {
                        uploadBHSData(context);
                        mCache.remove(BHS);
                        JSONArray jsonArray = new JSONArray();
                        mCache.put(BHS, jsonArray);
                        System.out.println("clear");
                    } else {
                        System.out.println("add");
                    }
                }
                JSONObject bhsJsonObject = new JSONObject();

                try {
                    bhsJsonObject.put("bhID", bhsID);
                    bhsJsonObject.put("time", convertTimeToStr(time1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Re-read after a possible reset, so the new record goes into either the fresh
                // empty array or the existing one.
                JSONArray array = mCache.getAsJSONArray(BHS);
                array.put(bhsJsonObject);
                mCache.put(BHS, array);
                System.out.println("cache length" + mCache.getAsJSONArray(BHS).length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // No array is cached yet, so a new one is started holding just this record. Nothing is
            // uploaded.
            System.out.println("new");
            JSONArray jsonArray = new JSONArray();
            JSONObject bhsJsonObject = new JSONObject();

            try {
                bhsJsonObject.put("bhID", bhsID);
                bhsJsonObject.put("time", convertTimeToStr(time1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(bhsJsonObject);
            mCache.put(BHS, jsonArray);
        }

    }

    /**
     * Sends the whole cached array as "bhStr" with Global.username as "mobile" to the
     * "recordBehavior" endpoint. The post is asynchronous. On success the response is only
     * validated and logged, and failures are not retried, so records cleared by the caller are not
     * resent.
     */
    private static void uploadBHSData(final Context context) {
        ACache mCache = ACache.get(context);
        JSONArray array = mCache.getAsJSONArray(BHS);
        System.out.println(array.toString());
        RequestParams params = new RequestParams();
        params.put("bhStr", array.toString());
        params.put("mobile", Global.username);
        MyHttpClient.post("recordBehavior", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (CheckUtil.checkResponse(response, context)) {
                        System.out.println("record success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
