/*
 * Works out and stores chat background settings, and builds a watermarked background image. A
 * room's own row from selectRoomBackgroundInfo is checked first; when it gives no usable value,
 * the global "backgroundMode" and "backgroundValue" config entries apply. The setters copy a
 * chosen image into the public Pictures directory and store only its file name, which the getters
 * join back onto that directory to load it. The class also turns an auto-delete-time control
 * message into a Korean notice sentence.
 */
package kr.co.zalsania.attalk.talk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.ImageUtil;
import kr.co.zalsania.attalk.resource.R;

public class TalkInfoUtil {
	
	/**
	 * Fills a new bitmap, the size of the R.drawable.empty resource, with the room's background
	 * colour, then tiles the user's name across it at 45 degrees. Any exception returns null,
	 * including a null bitmap from the decode.
	 */
	public static Drawable getBackgroundMark(Context context, String roomId){
        Drawable imgDraw = null;
        Bitmap imgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty);
        int backgroundColor = getTalkBackgroundColor(roomId);

        try{
            int markColor= 0x80a8a8a8;
            // The two light greys switch the mark to opaque light blue; for every other colour it
            // stays grey at alpha 0x80, about half transparent.
            if(backgroundColor == 0xffededed || backgroundColor == 0xffbdbdbd)
            	markColor= 0xffc3e0f2;
            android.graphics.Bitmap.Config bitmapConfig = imgBitmap.getConfig();
            // getConfig can return null, so ARGB_8888 is the fallback that createBitmap needs.
            if(bitmapConfig == null) {
                bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
            }
            Bitmap bmCopy = imgBitmap.createBitmap(imgBitmap.getWidth(), imgBitmap.getHeight(), bitmapConfig);
            Canvas canvas = new Canvas(bmCopy);
            canvas.drawColor(backgroundColor);

            // The rotation comes after drawColor, so the fill covers the unrotated canvas. The
            // loops below work in the rotated frame: x runs to twice the screen width and y starts
            // at minus half the screen height.
            canvas.rotate(45);

            // Tile the user's name diagonally across the background as a watermark
            String newBitmapString = BaseDefine.getMyName();
            if(newBitmapString!= null){
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(markColor);
                textPaint.setTextSize(90f);
                textPaint.setStyle(Paint.Style.FILL);

                Rect bounds = new Rect();
                textPaint.getTextBounds(newBitmapString, 0, newBitmapString.length(), bounds);
                // Copies are spaced by the text's bounds plus a 300 px gap. For text 200 px wide,
                // x takes 0, 500, 1000 and so on. The limits come from the display metrics, not
                // the bitmap size.
                for(int x = 0; x < context.getResources().getDisplayMetrics().widthPixels * 2; x = x + bounds.width()+300) {
                    for(int y = -context.getResources().getDisplayMetrics().heightPixels/2; y < context.getResources().getDisplayMetrics().heightPixels; y = y + bounds.height()+300) {
                        canvas.drawText(newBitmapString, x, y, textPaint);
                    }
                }
            }

            imgDraw = new BitmapDrawable(context.getResources(), bmCopy);
        }catch(Exception e){
        	return null;
        }
        return imgDraw;
    }	
	
	/**
	 * Returns a drawable only for an image-mode setting whose file exists under Pictures; COLOR
	 * mode returns null. A room row with a missing file falls through to the global config.
	 */
	public static Drawable getTalkBackgroundImage(String roomId){
		if(roomId != null){
			ArrayList<ArrayList<String>> collection = Database.instance().selectRoomBackgroundInfo(roomId);
			if(collection.size() > 0){
				String mode = collection.get(0).get(0);
				String value = collection.get(0).get(1);
				if(mode != null && value != null){
					if(mode.equals("COLOR")){
						return null;
					}else{
						File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + value);
						if(file.exists()){
							return new BitmapDrawable(BaseDefine.context.getResources(), BitmapFactory.decodeFile(file.getPath()));	
						}						
					}
				}
			}
		}
		
		String backgroundMode = Database.instance().selectConfig("backgroundMode");
		if(backgroundMode.equals("IMAGE")) {
			String backgroundValue = Database.instance().selectConfig("backgroundValue");
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + backgroundValue);
			if(file.exists()){
				return new BitmapDrawable(BaseDefine.context.getResources(), BitmapFactory.decodeFile(file.getPath()));	
			}
		}else{
			return null;
		}
		return null;
	}
	
	/**
	 * The room row wins only if its mode is COLOR and its value starts with "#". After that, the
	 * global backgroundValue is used if it starts with "#", whatever backgroundMode holds. For
	 * example, a value of "TalkBaseBackground.png" gives Color.WHITE.
	 */
	public static int getTalkBackgroundColor(String roomId){
		if(roomId != null){
			ArrayList<ArrayList<String>> collection = Database.instance().selectRoomBackgroundInfo(roomId);
			if(collection.size() > 0){
				String mode = collection.get(0).get(0);
				String value = collection.get(0).get(1);
				if(mode != null && value != null){
					if(mode.equals("COLOR") && value.startsWith("#")){
						return Color.parseColor(value);
					}
				}
			}
		}		
		
		String backgroundValue = Database.instance().selectConfig("backgroundValue");
		if(backgroundValue.startsWith("#")) {
			return Color.parseColor(backgroundValue);
		}
		
		return Color.WHITE;
	}
	
	/**
	 * The extension runs from the last '.' in the URI path; for example, /x/photo.jpg gives
	 * ".jpg". Anything ImageUtil rejects gets ".png". Settings are saved only after copyFile
	 * succeeds.
	 */
	public static void setTalkBackgroundImage(String roomId, Uri uri){
		String extension = "";
		if(ImageUtil.checkTypeImageFile(uri.toString())) {
			extension = uri.getPath().substring(uri.getPath().lastIndexOf('.'));
		}else {
			extension = ".png";
		}
		
		// A null or empty roomId sets the global background, kept in a fixed file named
		// TalkBaseBackground; any other id writes a file named after the room.
		if(roomId == null || roomId.isEmpty()){
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "TalkBaseBackground" + extension);
			if(copyFile(uri, file)){
				Database.instance().updateConfig("backgroundMode", "IMAGE");
				Database.instance().updateConfig("backgroundValue", file.getName());
			}						
		}else{
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + roomId + extension);
			if(copyFile(uri, file)){
				Database.instance().setRoomBackgroundInfo(roomId, "IMAGE", file.getName());
			}
		}		
	}
	
	/**
	 * The value is stored unchecked; the getters treat it as a colour only if it starts with "#".
	 */
	public static void setTalkBackgroundColor(String roomId, String value){
		if(roomId == null || roomId.isEmpty()){
			Database.instance().updateConfig("backgroundMode", "COLOR");
			Database.instance().updateConfig("backgroundValue", value);				
		}else{
			Database.instance().setRoomBackgroundInfo(roomId, "COLOR", value);
		}
	}	
	
	/**
	 * Streams the URI's content into dst in 4 KB chunks through BaseDefine.context's
	 * ContentResolver. It returns true only after the copy and the flush finish. Any exception is
	 * logged and gives false, and both streams are closed either way, with close errors ignored.
	 */
	static protected boolean copyFile(Uri uri, File dst) {
		Log.d("CopyFile", dst.getPath());

		InputStream in = null;
		FileOutputStream out = null;
		boolean result = false;
		try {
			in = BaseDefine.context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(dst);

			byte[] buf = new byte[1024 * 4];
			int len;
			while ((len = in.read(buf, 0, buf.length)) >= 0) {
				out.write(buf, 0, len);
			}
			out.flush();
			Log.d("CopyFile", "success");
			result = true;
		} catch (Exception e) {
			Log.e("CopyFile", "FileCopy", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * Returns "" unless msg starts with "[AUTO_DELETE_CHAT]". After that 18-character prefix, the
	 * rest must parse as minutes, or parseInt throws.
	 */
	public static String autoDeleteMessage(String msg, String username){
		if (msg.startsWith("[AUTO_DELETE_CHAT]") == false) {
			return "";
		}
		
		msg = msg.substring(18);
		int minute = Integer.parseInt(msg);
		Log.d("AutoDeleteTAG",msg);
		
		// For example, 1570 minutes gives 26 hours and 10 minutes, then 1 day and 2 hours: "1일 2시간
		// 10분" (day, hours, minutes). Zero parts are left out, and all-zero gives "0분".
		int hour = minute / 60;
		minute = minute % 60;
		int day = hour / 24;
		hour = hour % 24;
		msg = "";
		
		if(day > 0) {
			msg += day + "일 ";
		}
		
		if(hour > 0) {
			msg += hour + "시간 ";
		}
		
		if(minute > 0) {
			msg += minute + "분";
		}
		
		if(msg.isEmpty()) {
			msg = "0분";
		}
		
		msg = username + "님이 자동삭제 시간을 " + msg + "(으)로 변경하였습니다.";
		return msg;
	}
}
