/*
 * Settings screen variant that rebuilds its list of ConfigData rows each time resetData runs. The
 * view, adapter and ListView are created once and reused, and the adapter is cleared before rows
 * are added again in a fixed order. That order runs account, general settings, version and update,
 * lock, personal-info consent, log upload, auto-delete periods, bandwidth and debugging. Which
 * rows appear depends on BaseDefine version and feature flags and on values read from the config
 * Database. Each row's string key (for example "update" or "auto_delete_talk") is the identifier
 * the item-click handling works with.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ListView;

import kr.co.zalsania.attalk.attalkapp.BasicDefine;
import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.config.AutoDeleteSelectionDialog;
import kr.co.zalsania.attalk.attalkapp.config.ConfigData;
import kr.co.zalsania.attalk.attalkapp.config.ConfigItem;
import kr.co.zalsania.attalk.attalkapp.config.ConfigView;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.attalkapp.util.StringUtil;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.socket.ProxyBandwidthManager;

public class ConfigViewHit extends ConfigView {
    /**
     * Creates a ConfigViewHit only while the inherited static field is null, then keeps returning
     * that instance.
     */
    public static ConfigView instance() {
        if(configViewInstance == null) {
            configViewInstance = new ConfigViewHit();
        }
        return configViewInstance;
    }
    /**
     * Can be called repeatedly: the null checks build the view, adapter and ListView only once,
     * and later calls just refill rows.
     */
    public void resetData()
    {
        try{
            // Inflates with no parent, so the view exists even when this runs before any container
            // is available.
            if (view==null) view = LayoutInflater.from(getContext()).inflate(R.layout.activity_config, null);
            if( itemList == null ) {
                itemList = new ConfigItem(getContext(), this);
            }
            if( list == null ) {
                list = (ListView) view.findViewById( R.id.configList );
                list.setAdapter(itemList);
                // This object receives row clicks, so it handles the rows by the keys added below.
                list.setOnItemClickListener(this);
            }
            // Always true at this point because the adapter was created above; clearing and
            // notifying first stops stale rows from staying when flags change.
            if( itemList != null ) {
                itemList.clear();
                itemList.notifyDataSetChanged();

                // The account section appears only for version values 2 through 7, and then only
                // when useManualLoginMenu is set; any other value skips it.
                switch (BaseDefine.whatIsVersion())
                {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if(BasicDefine.useManualLoginMenu)
                        {
                            itemList.add(new ConfigData("account_title", getContext().getString(R.string.account), "", ""));
                            String accountID = BaseDefine.getMyId();
                            String separateStr = Database.instance(getContext()).selectConfig("CONCURRENT_SEPARATOR");
                            String tempUserID = Database.instance(getContext()).selectConfig("TEMPUSERID");
                            // With name login on, the stored NameId preference replaces the user
                            // id as the displayed account.
                            if(BaseDefine.getNameLogin())
                                accountID = BaseDefine.getEncodedPerference("LoginInfo", "NameId");
                            // A non-empty temporary user id wins and is shown in the fourth field
                            // with an empty third field. Otherwise the id is cut at the separator,
                            // so "abc#1" with separator "#" shows "abc". An empty separator
                            // matches at index 0, but the ternary then keeps the full id.
                            if(tempUserID != null && !tempUserID.equals(""))
                            {
                                accountID = tempUserID;
                                itemList.add(new ConfigData("account", getContext().getString(R.string.account), "", accountID));
                            }
                            else if(accountID.indexOf(separateStr) >= 0)
                            {
                                accountID = separateStr != null && !separateStr.equals("")?accountID.substring(0, accountID.indexOf(separateStr)) : accountID;
                                itemList.add(new ConfigData("account", getContext().getString(R.string.account), accountID, getContext().getString(R.string.accountInfo)));
                            }
                            else {
                                itemList.add(new ConfigData("account", getContext().getString(R.string.account), accountID, getContext().getString(R.string.accountInfo)));
                            }

                            // The password row needs both the talk version and the
                            // password-changed flag; the unbraced nested ifs guard only that one
                            // add.
                            if(BaseDefine.isTalkVersion())
                                if(BaseDefine.getPasswordChanged())
                                    itemList.add(new ConfigData("password", getContext().getString(R.string.config_password), getContext().getString(R.string.password_change_msg), getContext().getString(R.string.config_password_msg)));
                            if (BaseDefine.isTalkVersion()) {
                                if (BaseDefine.getUseJobInfoChanged()) {
                                    itemList.add(new ConfigData("jobinfo", getString(R.string.config_jobinfo), getString(R.string.jobinfo_change_msg), getString(R.string.config_jobinfo_msg)));
                                }
                            }
                        }
                        break;
                }

                // The tab flags are read once here and reused to decide the auto-delete section
                // and its rows.
                boolean useChatingTab = BaseDefine.getUseChattingTab();
                boolean useConfTab = BaseDefine.getUsePopupMenuPTT();
                boolean useMsgTab = BaseDefine.getUseMessageTab();
                boolean useNoticeTab = BaseDefine.getUseNotifyTab();
                boolean useVideoConference = BaseDefine.isUseVideoConference();
                itemList.add(new ConfigData("setting", getContext().getString(R.string.config), "", ""));
                // When updateVersionCheck reports a newer version, the row shows the installed
                // version and the new one; otherwise it shows the no-update text and the installed
                // version.
                if (StringUtil.updateVersionCheck(BaseDefine.VERSION, BaseDefine.NEW_VERSION))
                {
                    itemList.add(new ConfigData("update", getString(R.string.config_version_title), getString(R.string.installVersion) + ": " + BaseDefine.VERSION, getString(R.string.newUpdate)+"("+BaseDefine.NEW_VERSION+")"));
                }
                else
                {
                    itemList.add(new ConfigData("update", getString(R.string.config_version_title), "", getString(R.string.noUpdate) + " " + getString(R.string.installVersion) + " : " + BaseDefine.VERSION));
                }

                    Log.d("AtSmart", "ConfigView version:" + BaseDefine.VERSION);
                // Every version value except 1 gets the lock row; the label switches to the
                // biometrics wording when SET_COMPANY is 54 or 55.
                if(BaseDefine.whatIsVersion() != 1) {
                    String pin = Database.instance(getContext()).selectConfig("PIN_MAIN_CODE");
                    String pinOnOff = pin.equals("") ? getString(R.string.pin_off) : getString(R.string.pin_on);
                    if(BaseDefine.SET_COMPANY == 54 || BaseDefine.SET_COMPANY == 55)
                        itemList.add(new ConfigData("lock", getString(R.string.config_lock_biometrics), "", getString(R.string.passcodeSettingMsg)));
                    else
                        itemList.add(new ConfigData("lock", getString(R.string.passcode_lock), "", getString(R.string.passcodeSettingMsg)));
                }

                // The personal-info row appears for versions 2, 3, 5, 6 and 7 but not 4; it is the
                // last case, so no break is needed.
                switch(BaseDefine.whatIsVersion()) {
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        String personalUse = Database.instance(getContext()).selectConfig("ISPERSONAL");
                        // A stored "Y" and an empty value both show as agreed; any other value
                        // shows as released.
                        String personalData = personalUse.equals("Y") || personalUse.isEmpty() ? getString(R.string.agree) : getString(R.string.release);
                        itemList.add(new ConfigData("personal", getString(R.string.personal), "", personalData));
                }
                itemList.add(new ConfigData("writeLog", getString(R.string.config_log), "", getString(R.string.config_log_msg)));
                // The unbraced if covers the whole block below: the auto-delete section needs the
                // talk version and at least one of the chat, message or notice tabs.
                if(BaseDefine.isTalkVersion())
                    if (useChatingTab || useMsgTab || useNoticeTab){
                    // 자동 삭제
                    itemList.add(new ConfigData("delete_title", getContext().getString(R.string.auto_delete_date), "", ""));
                    if (useChatingTab) {
                        String auto_date_talk = Database.instance(getContext()).selectConfig("auto_delete_talk");
                        Log.d("ConfigViewTAG", "autodelete talk value1:" + auto_date_talk);
                        // An empty stored period falls back to the dialog's default; a stored
                        // value that isn't numeric makes parseInt throw, which the outer catch
                        // logs, so the rows after it are left out.
                        if(auto_date_talk.length() == 0)
                            auto_date_talk = ""+ AutoDeleteSelectionDialog.getDefaultDeleteDate();
                        Log.d("ConfigViewTAG", "autodelete talk value2:" + auto_date_talk);
                        itemList.add(new ConfigData("auto_delete_talk", getString(R.string.auto_delete_talk), AutoDeleteSelectionDialog.getDeleteDateString(getContext(), Integer.parseInt(auto_date_talk)), getString(R.string.autoDelTitle)));
                    }
                    // Uses the same fallback and parsing as the talk row, under the
                    // "auto_delete_message" config key.
                    if (useMsgTab) {
                        String auto_date_message = Database.instance(getContext()).selectConfig("auto_delete_message");
                        if(auto_date_message.length() == 0)
                            auto_date_message = ""+ AutoDeleteSelectionDialog.getDefaultDeleteDate();
                        itemList.add(new ConfigData("auto_delete_message", getString(R.string.auto_delete_message), AutoDeleteSelectionDialog.getDeleteDateString(getContext(), Integer.parseInt(auto_date_message)), getString(R.string.autoDelTitle)));
                    }

                    // Uses the same fallback and parsing as the talk row, under the
                    // "auto_delete_notify" config key.
                    if (useNoticeTab){
                        String auto_date_notify = Database.instance(getContext()).selectConfig("auto_delete_notify");
                        Log.d("ConfigViewTAG", "autodelete talk value1:" + auto_date_notify);
                        if(auto_date_notify.length() == 0)
                            auto_date_notify = ""+ AutoDeleteSelectionDialog.getDefaultDeleteDate();
                        Log.d("ConfigViewTAG", "autodelete talk value2:" + auto_date_notify);
                        itemList.add(new ConfigData("auto_delete_notify", getString(R.string.auto_delete_notify), AutoDeleteSelectionDialog.getDeleteDateString(getContext(), Integer.parseInt(auto_date_notify)), getString(R.string.autoDelTitle)));
                    }
                }
                if(BaseDefine.useBandwidthConfig()) {
                    itemList.add(new ConfigData("bandwidth_title", "Bandwidth", "", ""));
                    // The limits are shown in KB by integer division, so 1536000 shows as "1500
                    // KB" and any remainder is dropped.
                    itemList.add(new ConfigData("bandwidth_send", "송신", (ProxyBandwidthManager.MAX_SEND_SIZE_PER_SECOND / 1024) + " KB", "송신 최대 대역폭"));
                    itemList.add(new ConfigData("bandwidth_receive", "수신", (ProxyBandwidthManager.MAX_RECEIVE_SIZE_PER_SECOND / 1024) + " KB", "수신 최대 대역폭"));
                }

                // The database-upload rows are added only when the app is debuggable.
                if( BaseDefine.isDebuggable(getContext()))
                {
                    itemList.add(new ConfigData("senddb_title", getString(R.string.config_debuging), "", ""));
                    itemList.add(new ConfigData("senddb", getString(R.string.config_upload_database), "", getString(R.string.config_upload_database_info)));
                }
                // A single notify after all adds redraws the full list.
                itemList.notifyDataSetChanged();
            }
        }
        catch(Exception e)
        {
            // Logs the failure; rows added before it stay in the adapter, but the closing notify
            // is skipped.
            Log.e("ConfigViewTAG", e.getMessage(), e);
        }
    }

}
