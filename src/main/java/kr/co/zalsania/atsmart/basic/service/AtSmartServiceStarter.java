/*
 * Receives system broadcasts and turns phone-state changes into the caller popup. On shutdown it
 * stores ISHOMEMODE=Y in ChatDatabase, and outgoing-call broadcasts are only logged. For
 * phone-state broadcasts, it acts only when call info is allowed and the saved "callInfo" setting
 * is on. A ringing state with a usable number then starts AlwaysOnTopService with that number, and
 * an idle or off-hook state stops it. Other actions are only logged.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.util.AppRunningChecker;

public class AtSmartServiceStarter  extends BroadcastReceiver {

    /**
     * The state this receiver instance handled last; a broadcast that repeats it is ignored.
     */
    private String lastPhoneState = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] onReceive: intent.getAction() : " + intent.getAction(),0);
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // Nothing to do on boot.
        }  else if ( intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN"))
        {
            ChatDatabase.getInstance(context).putValue("ISHOMEMODE","Y");
        }else if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
            String savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
            AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] NEW_OUTGOING_CALL savedNumber:" + savedNumber,0);
        }else if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
            AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] PHONE_STATE OnReceive",0);
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] PHONE_STATE state check:" + phoneState + " , Last state:" + lastPhoneState,0);
            if(AppConfig.isCallInfoAllowed() == true){
                // The stored setting is reread on every phone-state broadcast and reduced to ON or
                // OFF. "0", an empty value or "OFF" mean off; any other value means on.
                AppConfig.callInfoState = ChatDatabase.getInstance(context).getValue("callInfo");
                if(AppConfig.callInfoState.equals("0") || AppConfig.callInfoState.equals("") || AppConfig.callInfoState == null || AppConfig.callInfoState.equals("OFF")){
                    AppConfig.callInfoState = "OFF";//탈취를 막을 우려가 있어 상태값을 확인해서 재 설정해준다.
                }else{
                    AppConfig.callInfoState = "ON";//탈취를 막을 우려가 있어 상태값을 확인해서 재 설정해준다.
                }

                // Only a change of state is acted on, so a repeated RINGING broadcast does not
                // start the popup a second time.
                if(!AppConfig.callInfoState.equals("OFF") && !phoneState.equals(lastPhoneState)){
                    lastPhoneState = phoneState;
                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
                        //전화 왔을때
                        AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] PHONE_STATE_RINGING1",0);
                        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] PHONE_STATE_RINGING2",0);
                        // The literal text "null" is treated the same as a missing number.
                        if(number != null && !number.isEmpty() && !number.equals("null")){
                            AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] isOutgoingCall check:" + AppConfig.outgoingCall + " , state:" + phoneState,0);
                            String phone_number = AppRunningChecker.formatNumber(number);

                            // Dashes and surrounding spaces are removed before the length check. A
                            // formatted "010-1234-5678" becomes "01012345678", which has 11
                            // characters and passes; a 7-character result is logged and ignored.
                            phone_number = phone_number.trim().replace("-","");
                            AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] isOutgoingCall phone_number check:" + phone_number + ", length:" + phone_number.length(),0);

                            if(phone_number != null && phone_number.length()  >= 9){
                                AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] isOutgoingCall AlwaysOnTopService length above 9. startService",0);

                                // From Android O on, a service started from the background needs
                                // startForegroundService. AlwaysOnTopService meets its side of
                                // that rule by calling startForeground in onCreate.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Intent i = new Intent(context, AlwaysOnTopService.class);
                                    i.putExtra("call_number", phone_number);
                                    context.startForegroundService(i);
                                }else{
                                    Intent i = new Intent(context, AlwaysOnTopService.class);
                                    i.putExtra("call_number", phone_number);
                                    context.startService(i);
                                }

                            }else{
                                AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] isOutgoingCall AlwaysOnTopService length below 9",0);
                            }
                        }else{
                            AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] PHONE_STATE_RINGING3",0);
                        }
                    } else if(TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)){
                        AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] idle or offhook check:" + AppConfig.outgoingCall + " , state:" + phoneState,0);
                        //전화 거절해서 idle 가 되면 그때 서비스를 지워준다.
                        //통화로 넘어가면 서비스를 지워줘야 한다.

                        Intent i = new Intent(context, AlwaysOnTopService.class);
                        // Stopping the service runs its onDestroy, which removes the popup and the
                        // foreground notification. If the service is not running, stopService does
                        // nothing.
                        context.stopService(i);


                    }
                }
            }
        }else {
            AppConfig.log(context, "AtSmart", "[AtSmartServiceStarter] BROADCAST RECEIVER ACTION : " + intent.getAction(), 0);
        }
    }
}
