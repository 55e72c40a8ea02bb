/*
 * Keeps the list of remembered login accounts as a JSON array of one-key objects, account to
 * password, in a logininfo.ini file. One copy lives in the app's internal files dir (isChild true)
 * and one under external storage /eltator/logininfo (isChild false). The external copy is touched
 * only when checkNeedStoragePermissionState returns false, and it always has its passwords
 * blanked. The most recent login is also mirrored in shared preferences through TwUtils. Every
 * write reads the whole file, edits the list, and rewrites the file through getStrFormSDCard,
 * getLoginInfo, listToJSon and addStrToSDCard.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.status.TwBaseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfoUtils {

    /**
     * @Describe 剔除重复的登录补全信息
     */
    public static List<LoginInfo> removeRepartLoginInfo(List<LoginInfo> loginInfos) {

        // TreeSet.add keeps the first element it sees for a given account and drops later ones.
        // The result is sorted by account rather than kept in input order, so [c, a, c] becomes
        // [a, c].
        Set<LoginInfo> set = new TreeSet<>(new Comparator<LoginInfo>() {
            @Override
            public int compare(LoginInfo o1, LoginInfo o2) {
                return o1.getU().compareTo(o2.getU());
            }
        });

        // An element whose getU() differs from every earlier one is kept; all others are discarded
        // by the comparator.
        set.addAll(loginInfos);

        return new ArrayList<LoginInfo>(set);
    }

    public static List<LoginInfo> removeRepartLoginInfoNew(List<LoginInfo> loginInfos) {
        // This version edits the caller's list in place and keeps the original order. For example,
        // [a, b, a, c, b] becomes [a, b, c]. A null or empty input is returned as is, not copied.
        if (loginInfos != null && loginInfos.size() > 0) {

            //剔除重复账户名相同
            for (int i = 0; i < loginInfos.size(); i++) {
                for (int j = i + 1; j < loginInfos.size(); j++) {
                    if (loginInfos.get(i).getU().equals(loginInfos.get(j).getU())) {
                        loginInfos.remove(j);
                        // Stepping j back after a removal rechecks the element that shifted into
                        // slot j, so adjacent duplicates are all removed.
                        j--;
                    }
                }
            }
            return new ArrayList<LoginInfo>(loginInfos);
        }
        return loginInfos;
    }


    public static List<LoginInfo> getInnerLoginInfo() {
        // Same location that getStrFormSDCard and addStrToSDCard use when isChild is true.
        String accountDirPath = TWSDK.getInstance().getApplication().getFilesDir().getAbsolutePath() + "/logininfo";
        File mDirFile = new File(accountDirPath);

        String accountFilePath = accountDirPath + "/logininfo.ini";
        File mFileFile = new File(accountFilePath);

        StringBuffer sb = new StringBuffer("");
        String str = "";
        if (!mDirFile.exists()) {
            // Only the directory is created here. A missing file still throws in the read below
            // and leads to an empty list.
            mDirFile.mkdirs();
        }
        try {
            BufferedReader br = new BufferedReader(new FileReader(mFileFile));
            String readline = "";
            // Lines are joined with no separator, which works because listToJSon writes a
            // single-line array.
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
            }
            str = sb.toString();
            br.close();
        } catch (Exception e) {
            // A missing or unreadable file is only logged. str stays empty, and the caller gets an
            // empty list, never null.
            Log.e("eltator", "" + e.getMessage());
            Log.e("eltator", accountFilePath + " is not exists getLoginInfoFormSDCard()");
        }

        List<LoginInfo> result;
        if (!TextUtils.isEmpty(str)) {
            result = getLoginInfo(str);
        } else {
            result = new ArrayList<LoginInfo>();
        }
        return result;
    }

    /**
     * @Describe 从SD卡中包路径下获取补全信息
     */
    @Deprecated
    public static List<LoginInfo> getPackageLoginInfoFormSDCard() {
        // Returns an empty list without touching storage while checkNeedStoragePermissionState
        // reports true.
        if (CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(TWSDK.getInstance().getApplication())) {
            return new ArrayList<LoginInfo>();
        }
        // The directory is named after the app's package. None of the writers in this class
        // targets this path.
        String ACCOUNT_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + TWSDK.getInstance().getApplication().getApplicationInfo().packageName + "/logininfo";
        File mDirFile = new File(ACCOUNT_DIR_PATH);

        String ACCOUNT_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + TWSDK.getInstance().getApplication().getApplicationInfo().packageName + "/logininfo/logininfo.ini";
        File mFileFile = new File(ACCOUNT_FILE_PATH);

        StringBuffer sb = new StringBuffer("");
        String str = "";
        if (!mDirFile.exists()) {
            mDirFile.mkdirs();
        }
        try {
            BufferedReader br = new BufferedReader(new FileReader(mFileFile));
            String readline = "";
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
            }
            str = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.e("eltator", "" + e.getMessage());
            Log.e("eltator", ACCOUNT_FILE_PATH + " is not exists getLoginInfoFormSDCard()");
        }

        List<LoginInfo> result;
        if (!TextUtils.isEmpty(str)) {
            result = getLoginInfo(str);
        } else {
            result = new ArrayList<LoginInfo>();
        }
        return result;
    }

    /**
     * @Describe 从SD卡中根目录下获取补全信息
     */
    public static List<LoginInfo> getLoginInfoFormSDCard() {
        // Same permission gate as the other external reads. A true result means an empty list.
        if (CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(TWSDK.getInstance().getApplication())) {
            return new ArrayList<LoginInfo>();
        }
        // Same external path that the isChild false branch writes, so any passwords read here are
        // blank.
        String accountDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltator/logininfo";
        File mDirFile = new File(accountDirPath);

        String accountFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltator/logininfo/logininfo.ini";
        File mFileFile = new File(accountFilePath);

        StringBuffer sb = new StringBuffer("");
        String str = "";
        if (!mDirFile.exists()) {
            mDirFile.mkdirs();
        }
        try {
            BufferedReader br = new BufferedReader(new FileReader(mFileFile));
            String readline = "";
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
            }
            str = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.e("eltator", "" + e.getMessage());
            Log.e("eltator", accountFilePath + " is not exists getLoginInfoFormSDCard()");
        }

        List<LoginInfo> result;
        if (!TextUtils.isEmpty(str)) {
            result = getLoginInfo(str);
        } else {
            result = new ArrayList<LoginInfo>();
        }
        return result;
    }


    public static void addLoginInfoToSDCard(Context context, String account, String password, boolean isSave) {
        // The write is skipped only when account, password and isSave all match the stored last
        // login. For example, the same account and password with isSave flipped still writes.
        if (!(account.equals(TwUtils.getStringKeyForValue(context, "eltator_account")) &&
                password.equals(TwUtils.getStringKeyForValue(context, "eltator_password"))
                && (isSave == TwUtils.getStringKeyForBoolValue(context, "eltator_issave")))) {
            TwUtils.setSharePreferences(context, "eltator_account", account);
            TwUtils.setSharePreferences(context, "eltator_password", password);
            TwUtils.setSharePreferences(context, "eltator_issave", isSave);
            Log.e("eltator", "保存账号密码");
            // The internal copy is always updated. The external copy is updated only when the
            // permission check passes.
            addLoginInfoToSDCardSecond(true, account, password, isSave);
            if (!CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(TWSDK.getInstance().getApplication())) {
                Log.e("eltator", "本地保存账号密码");
                addLoginInfoToSDCardSecond(false, account, password, isSave);
            }
        }
    }

    private static void addLoginInfoToSDCardSecond(boolean isChild, String account, String password, boolean isSave) {
        String listStr = getStrFormSDCard(isChild);
        List<LoginInfo> firstInfoList;
        // getStrFormSDCard returns "" rather than null when the file is missing. That empty string
        // fails to parse in getLoginInfo and becomes an empty list.
        if (listStr != null) {
            firstInfoList = getLoginInfo(listStr);
        } else {
            firstInfoList = new ArrayList<LoginInfo>();
        }

        List<LoginInfo> mapList = new ArrayList<LoginInfo>();
        LoginInfo mResult = new LoginInfo();
        mResult.setU(account);
        mResult.setS(isSave);
        // The password is kept only when the user chose to save it. Otherwise an empty string is
        // stored for this account.
        if (isSave) {
            mResult.setP(password);
        } else {
            mResult.setP("");
        }

        mapList.add(mResult);

        //剔除重复账户名相同
        for (int i = 0; i < firstInfoList.size(); i++) {
            if (firstInfoList.get(i).getU().equals(account)) {
                firstInfoList.remove(i);
                --i;
            }
        }

        // Appending puts the newest login last, which getLastLoginInfo relies on for its fallback.
        // For example, [a, b, c] plus b becomes [a, c, b].
        firstInfoList.addAll(mapList);

        // Only account and password reach the JSON. The S flag set above is not written, so
        // entries read back do not carry it.
        String jsonStr = listToJSon(firstInfoList);
        addStrToSDCard(jsonStr, isChild);
    }


    public static void delAccountFormSDCard(String account) {
        // The same account is removed from the internal file, and from the external file when the
        // permission check passes.
        delAccountFormSDCardHandle(account, true);

        if (!CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(TWSDK.getInstance().getApplication())) {
            delAccountFormSDCardHandle(account, false);
        }
    }

    private static void delAccountFormSDCardHandle(String account, boolean isChild) {
        Log.e("eltator", "删除 account : " + account);
        String listStr = getStrFormSDCard(isChild);
        List<LoginInfo> infoList;
        if (!TextUtils.isEmpty(listStr)) {
            infoList = getLoginInfo(listStr);
        } else {
            infoList = new ArrayList<LoginInfo>();
        }
        // Only the first matching entry is removed. If it matches the last login, the account and
        // password preferences are also cleared.
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getU().equals(account)) {
                Log.i("eltator", "for account : " + account);
                deleLastAccount(account);
                infoList.remove(i);
                break;
            }
        }
        String jsonStr = listToJSon(infoList);
        // The file is rewritten even when no entry matched.
        addStrToSDCard(jsonStr, isChild);
    }

    public static boolean isHaveAccountFormSDCard(String account) {
        Log.i("eltator", "account : " + account);
        // Checks only the internal copy, never the external one.
        String listStr = getStrFormSDCard(true);
        if (!TextUtils.isEmpty(listStr)) {
            List<LoginInfo> infoList = getLoginInfo(listStr);
            for (int i = 0; i < infoList.size(); i++) {
                if (infoList.get(i).getU().equals(account)) {
                    Log.i("eltator", "for account : " + account);
                    return true;
                }
            }
        }
        return false;
    }

    private static void deleLastAccount(String account) {
        // 如果是最后一次登录的账号，则  清除 最后一次登录的账号、密码
        if (account.equals(TwUtils.getStringKeyForValue(TwBaseInfo.gContext, "eltator_account"))) {

            Log.i("eltator", "account.equals(ELTATOR_ACCOUNT)");
            // Only account and password are cleared. eltator_issave keeps its old value.
            TwUtils.setSharePreferences(TwBaseInfo.gContext, "eltator_account", "");
            TwUtils.setSharePreferences(TwBaseInfo.gContext, "eltator_password", "");
        }
    }

    /**
     * isChild picks the internal files-dir copy (true) or the shared external copy (false). A
     * missing or unreadable file is logged and gives "".
     */
    private static String getStrFormSDCard(boolean isChild) {
        String accountFilePath;
        if (isChild) {
            accountFilePath = TWSDK.getInstance().getApplication().getFilesDir().getAbsolutePath() + "/logininfo/logininfo.ini";
        } else {
            accountFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltator/logininfo/logininfo.ini";
        }

        String str = "";
        try {
            File mFileFile = new File(accountFilePath);
            StringBuffer sb = new StringBuffer("");
            BufferedReader br = new BufferedReader(new FileReader(mFileFile));
            String readline = "";
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
            }
            str = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.e("eltator", "" + e.getMessage());
            Log.e("eltator", accountFilePath + " is not exists");
        }
        return str;
    }

    private static void addStrToSDCard(String str, boolean isChild) {
        try {
            String accountDirPath, accountFilePath;
            if (isChild) {
                accountDirPath = TWSDK.getInstance().getApplication().getFilesDir().getAbsolutePath() + "/logininfo";
                accountFilePath = accountDirPath + "/logininfo.ini";
            } else {
                accountDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltator/logininfo";
                accountFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltator/logininfo/logininfo.ini";
                // SD 卡上的文件其他应用也能读，只存账号，不存密码
                List<LoginInfo> accounts = getLoginInfo(str);
                for (LoginInfo info : accounts) {
                    info.setP("");
                }
                str = listToJSon(accounts);
            }
            File mDirFile = new File(accountDirPath);
            File mFileFile = new File(accountFilePath);

            if (!mDirFile.exists()) {
                mDirFile.mkdirs();
            }

            // The file is replaced as a whole, not appended to. getBytes uses the platform default
            // charset.
            FileOutputStream fos = new FileOutputStream(mFileFile);
            try {
                fos.write(str.getBytes());// 将String写入到文件
            } finally {
                // 关闭输出流
                fos.close();
            }
        } catch (Exception e) {
            Log.e("eltator", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @Describe 将JSON数据转化为LoginInfo对象
     */
    private static List<LoginInfo> getLoginInfo(String jsonStr) {
        // Each key of each object becomes its own entry, with the value as password. For example,
        // [{"a":"1","b":""}] gives two entries.
        List<LoginInfo> datas = new ArrayList<LoginInfo>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                JSONArray names = itemObject.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        LoginInfo mResult = new LoginInfo();
                        String name = names.getString(j);
                        String value = itemObject.getString(name);
                        mResult.setU(name);
                        mResult.setP(value);
                        datas.add(mResult);
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error, the entries read before the bad element are still returned.
            // Invalid or empty input gives an empty list.
            Log.e("eltator", "" + e.getMessage());
            Log.e("eltator", "get infomap exception , e : " + e);
        }
        return datas;
    }

    /**
     * @Describe 将List<LoginInfo>转化为JSON格式数据
     */
    private static String listToJSon(List<LoginInfo> datas) {
        JSONArray mJsonArray = new JSONArray();
        // Duplicate accounts are written as separate objects, so deduplication is the caller's
        // job.
        for (int i = 0; i < datas.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put(datas.get(i).getU(), datas.get(i).getP());
            } catch (JSONException e) {
                // If put fails, the error is logged and the object is still appended, possibly
                // empty.
                Log.e("eltator", "" + e.getMessage());
                e.printStackTrace();
            }
            mJsonArray.put(object);
        }
        return mJsonArray.toString();
    }


    /**
     * @Describe 获取最后一次登录的账号对象
     */
    public static LoginInfo getLastLoginInfo(Context context, List<LoginInfo> list) {
        LoginInfo mInfo = new LoginInfo();
        String userName = TwUtils.getStringKeyForValue(context, "eltator_account");
        String password = TwUtils.getStringKeyForValue(context, "eltator_password");
        boolean isSave = TwUtils.getStringKeyForBoolValue(context, "eltator_issave");

        // The stored last login is used only when both account and password are non-empty. The
        // saved password is blanked unless eltator_issave is true.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            mInfo.setU(userName);
            if (isSave) {
                mInfo.setP(password);
            } else {
                mInfo.setP("");
            }

            if (null == list) {
                return mInfo;
            }

            // A matching entry in the list replaces the password, even when isSave is false. For
            // example, last login "a" unsaved plus list [a:"x"] gives a:"x".
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getU().equals(userName)) {
                    mInfo.setP(list.get(i).getP());
                    break;
                }
            }
        } else {
            if (null != list && list.size() > 0) {
                // With no usable last login, the newest entry (the list tail) is returned itself,
                // not a copy. An empty or null list gives a blank LoginInfo.
                mInfo = list.get(list.size() - 1);
            }
        }
        return mInfo;
    }
}
