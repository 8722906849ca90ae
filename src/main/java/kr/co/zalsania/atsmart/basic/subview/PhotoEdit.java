/*
 * Loads a saved photo into a zoomable cropper with an overlay, lets the user turn it in 90-degree
 * steps, and on save writes the cropped area back over the same file as a JPEG. onCreate picks the
 * source file into outFilePath and calls setUpCropper, which decodes a downsampled bitmap
 * (decodeBitmap), turns it upright from its EXIF tag (rotateBitmap, getExifRotation) and sets the
 * zoom limits. On save, getCroppedBitmap snapshots the cropper view, maps the crop rectangle onto
 * that snapshot and applies the user's rotation, and saveBitmapToFile compresses the result.
 * Cancel, the close icon and Back all delete the file at AppConfig.myPhotoPath and reset
 * AppConfig.myPhoto2Path before finishing.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import boommba.com.apps.prototypes.customphoto.cropoverlay.CropOverlayView;
import boommba.com.apps.prototypes.customphoto.customcropper.CropperView;

import com.caverock.androidsvg.SVGImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class PhotoEdit extends BaseActivity implements View.OnClickListener {
	private CropperView cropView;
	private CropOverlayView cropOverlayView;

	private Button saveButton;
	private Button cancelButton;
	private Button rotateButton;
	private TextView titleView;

	private final int maxSize = 1024;
	/**
	 * Zoom at which the image's shorter side spans the crop size plus one pixel; setUpCropper uses
	 * it as the minimum zoom, with medium and maximum zoom at 6 and 9 times this value.
	 */
	private float scale = 1;
	/**
	 * User rotation in degrees, always 0, 90, 180 or 270; it is applied to the view on each tap
	 * and again to the output bitmap in getCroppedBitmap.
	 */
	private int rotation = 0;

	/**
	 * Path of the photo being edited; it is both the decode source and the save target, so saving
	 * overwrites the original.
	 */
	private String outFilePath = null;

	private ContentResolver contentResolver;

	private SVGImageView closeIcon;
	private SVGImageView topLeftHandle;
	private SVGImageView topRightHandle;
	private SVGImageView bottomLeftHandle;
	private SVGImageView bottomRightHandle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			// Window features must be requested before setContentView, so this call has to stay
			// ahead of the layout inflation.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setContentView(R.layout.photo_editor);
			cropView = (CropperView) findViewById(R.id.crop_view);
			cropOverlayView = (CropOverlayView) findViewById(R.id.cropOverlayView);

			titleView = ((TextView) findViewById(R.id.photo_editor_title));
			titleView.setTypeface(AppConfig.getTitleTypeface());

			saveButton = (Button) findViewById(R.id.save);
			cancelButton = (Button) findViewById(R.id.cancel);
			rotateButton = (Button) findViewById(R.id.rotate);

			saveButton.setTypeface(AppConfig.getTypeface());
			cancelButton.setTypeface(AppConfig.getTypeface());
			rotateButton.setTypeface(AppConfig.getTypeface());

			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			rotateButton.setOnClickListener(this);

			closeIcon = (SVGImageView) findViewById(R.id.photo_editor_close);
			closeIcon.setImageResource(R.drawable.svg_ic_title_back_b);
			closeIcon.setOnClickListener(this);

			topLeftHandle = (SVGImageView) findViewById(R.id.photo_editor_svg_topleft);
			topLeftHandle.setImageResource(R.drawable.svg_img_image_edit_handle_topleft);

			topRightHandle = (SVGImageView) findViewById(R.id.photo_editor_svg_topright);
			topRightHandle.setImageResource(R.drawable.svg_img_image_edit_handle_topright);

			bottomLeftHandle = (SVGImageView) findViewById(R.id.photo_editor_svg_bottomleft);
			bottomLeftHandle.setImageResource(R.drawable.svg_img_image_edit_handle_bottomleft);

			bottomRightHandle = (SVGImageView) findViewById(R.id.photo_editor_svg_bottomright);
			bottomRightHandle.setImageResource(R.drawable.svg_img_image_edit_handle_bottomright);

			cropView.a(new PhotoEditCropListener(this));

			contentResolver = getContentResolver();

			// Prefers the file at myPhotoPath; if that file does not exist, myPhoto2Path is used
			// when its file exists.
			File f = new File(AppConfig.myPhotoPath);
			File f2 = new File(AppConfig.myPhoto2Path);
			if (f == null || !f.exists()) {
				if (f2 != null && f2.exists()) {
					f = f2;
				} else {
					f = null;
				}
			}
			outFilePath = f.getPath();

			// Must run after contentResolver and outFilePath are assigned, since decodeBitmap and
			// rotateBitmap read both.
			setUpCropper();

			RelativeLayout photoEditTop = (RelativeLayout) findViewById(R.id.crop_view_top);
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Makes the crop area a square as wide as the screen, e.g. a 1080x1920 display gives a
			// 1080x1080 area.
			android.view.ViewGroup.LayoutParams para = new LinearLayout.LayoutParams(size.x, size.x);
			photoEditTop.setLayoutParams(para);

			View viewOverlay = findViewById(R.id.photo_editor_overlay);
			viewOverlay.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			handleException(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			Intent i = new Intent();

			// Cancel discards the edit: the photo file is deleted and the caller gets
			// RESULT_CANCELED.
			if (cancelButton == v) {
				try {

					AppConfig.myPhoto2Path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AtSmart" + File.separator + "myPhoto2" + ".jpg";

					switch (21) {
					case 9:
						AppConfig.myPhoto2Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "myPhoto2" + ".jpg";
						break;
					}

					File f = new File(AppConfig.myPhotoPath);
					if (f != null && f.exists())
						f.delete();
				} catch (Exception e) {
					handleException(e);
				}

				this.setResult(RESULT_CANCELED, i);
				finish();
			} else if (saveButton == v) {
				// RESULT_OK is set before saving so that saveImage can replace it with
				// RESULT_CANCELED if writing fails; finish then delivers whichever result is last.
				this.setResult(RESULT_OK, i);
				saveImage();
				finish();
			} else if (rotateButton == v) {
				// Cycles through the four quarter turns, e.g. 270 + 90 = 360 wraps to 0.
				rotation = (rotation + 90) % 360;
				if (cropView != null)
					cropView.setRotation(rotation);
			} else if (closeIcon == v) {
				try {
					AppConfig.myPhoto2Path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AtSmart" + File.separator + "myPhoto2" + ".jpg";
					File f = new File(AppConfig.myPhotoPath);
					if (f != null && f.exists())
						f.delete();
				} catch (Exception e) {
					handleException(e);
				}

				this.setResult(RESULT_CANCELED, i);
				finish();
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Decodes the photo at outFilePath and hands it to the cropper with zoom limits derived from
	 * the image size and the croppedWidth and croppedHeight values.
	 */
	private void setUpCropper() {

		Log.d("AtSmart", "[PhotoEdit] init outFilePath:" + outFilePath);
		Uri uri = boommba.com.apps.prototypes.customphoto.cropoverlay.b.c.a(outFilePath);
		Bitmap bitmap = decodeBitmap(uri);
		Log.d("AtSmart", "[PhotoEdit] init bitmap:" + bitmap);
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		int imageHeight = drawable.getIntrinsicHeight();
		int imageWidth = drawable.getIntrinsicWidth();
		Log.d("AtSmart", "[PhotoEdit] init image Width:" + imageWidth);
		Log.d("AtSmart", "[PhotoEdit] init image Height:" + imageHeight);
		float croppedWidth = boommba.com.apps.prototypes.customphoto.cropoverlay.a.a_2.a();
		float croppedHeight = boommba.com.apps.prototypes.customphoto.cropoverlay.a.a_2.b();

		// Landscape and square images are scaled by height, portrait ones by width, e.g. a
		// 1000x750 image with croppedHeight 599 gives scale 600 / 750 = 0.8.
		if (imageHeight < imageWidth || imageHeight == imageWidth) {
			scale = (croppedHeight + 1) / imageHeight;
		} else if (imageWidth < imageHeight) {
			scale = (croppedWidth + 1) / imageWidth;
		}

		cropView.setMaximumScale(scale * 9);
		cropView.setMediumScale(scale * 6);
		cropView.setMinimumScale(scale);
		cropView.setImageDrawable(drawable);
		cropView.setScale(scale);

		cropView.setVisibility(View.VISIBLE);
	}

	/**
	 * Decodes in two passes, first reading only the dimensions and then the pixels at a
	 * power-of-two sample size, so that the longer side ends up near 1024 pixels; returns null if
	 * the stream cannot be opened or read.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		Bitmap bitmap = null;

		Log.d("AtSmart", "[PhotoEdit] getBitmap url:" + uri.toString());

		try {

			InputStream inputStream = contentResolver.openInputStream(uri);
			BitmapFactory.Options dbo = new BitmapFactory.Options();

			// Bounds-only decode fills outWidth and outHeight without allocating pixels.
			dbo.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, dbo);
			inputStream.close();

			int maxResolution = 1024;
			int inSampleSize = 1;

			if (dbo.outHeight > maxResolution || dbo.outWidth > maxResolution) {
				// Rounds log base 2 of (longer side / 1024) to the nearest whole power, e.g. a
				// 4000-pixel side gives 1024 / 4000 = 0.256, log ratio about 1.97, rounded to 2,
				// so inSampleSize 4 and a 1000-pixel result.
				inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxResolution / ((double) Math.max(dbo.outHeight, dbo.outWidth))) / Math.log(0.5)));
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			// The first stream was consumed by the bounds pass, so a fresh one is opened for the
			// pixel decode.
			inputStream = contentResolver.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();

			bitmap = rotateBitmap(bitmap);

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns the bitmap turned by its EXIF rotation, the same bitmap when that rotation is 0, or
	 * null if rotating throws.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap) {
		Bitmap returnedBitmap = bitmap;
		try {

			if (getExifRotation(this, Uri.parse(outFilePath)) != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(getExifRotation(this, Uri.parse(outFilePath)));
				return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnedBitmap = null;
		}

		return returnedBitmap;

	}

	/**
	 * Reads the EXIF orientation of the file at the URI's path and converts it to clockwise
	 * degrees; orientations other than the three rotations, and any exception, yield 0.
	 */
	public static int getExifRotation(Context context, Uri imageUri) {
		int rotation = 0;
		try {
			context.getContentResolver().notifyChange(imageUri, null);
			ExifInterface exif = new ExifInterface(imageUri.getPath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotation;
	}

	/**
	 * Writes the cropped image and, when writing did not succeed, overrides the result already set
	 * by onClick with RESULT_CANCELED.
	 */
	private void saveImage() {
		boolean saved = false;
		try {
			saved = saveBitmapToFile();
			showMessage("[PhotoEdit] savaImage save :" + saved, 0);
		} catch (Exception e) {
			handleException(e);
		}
		if (!saved)
			this.setResult(RESULT_CANCELED);
	}

	/**
	 * Crops, compresses to JPEG at quality 80 over outFilePath, and reports whether both the
	 * stream opened and compression succeeded; the cropped bitmap is always released afterwards.
	 */
	private boolean saveBitmapToFile() {
		boolean success = true;
		OutputStream outStream = null;
		Bitmap croppedImage = getCroppedBitmap();

		try {

			outStream = contentResolver.openOutputStream(boommba.com.apps.prototypes.customphoto.cropoverlay.b.c.a(outFilePath));

			// Short-circuits so compress is not called when no stream was returned.
			success = outStream != null && croppedImage.compress(Bitmap.CompressFormat.JPEG, 80, outStream);

		} catch (Exception e) {
			success = false;
			handleException(e);
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Throwable t) {
				}
			}
			// The cropped bitmap exists only for this write, so it is recycled here to free its
			// pixel memory at once.
			if (croppedImage != null && !croppedImage.isRecycled()) {
				croppedImage.recycle();
			}
		}

		return success;
	}

	/**
	 * Snapshots the cropper as currently drawn, at the view's own size, in RGB_565, which has no
	 * alpha and uses 2 bytes per pixel.
	 */
	private Bitmap captureCropView() {
		Bitmap returnedBitmap = Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(returnedBitmap);
		cropView.draw(canvas);
		return returnedBitmap;
	}

	/**
	 * Converts the crop rectangle from screen coordinates into snapshot pixels: the offset from
	 * the displayed image's origin is multiplied by snapshot size over displayed size, e.g. a
	 * snapshot 1080 wide with a displayed rect 540 wide gives factor 2, so a LEFT value of 300
	 * against a rect left of 100 becomes pictureX (300 - 100) * 2 = 400.
	 */
	public Bitmap getCroppedBitmap() {
		Bitmap bitmap = captureCropView();
		Rect displayedImageRect = boommba.com.apps.prototypes.customphoto.cropoverlay.b.a_2.a(bitmap, cropView);
		float actualImageWidth = bitmap.getWidth();
		float actualImageHeight = bitmap.getHeight();
		float displayedImageWidth = displayedImageRect.width();
		float displayedImageHeight = displayedImageRect.height();
		float scaleFactorWidth = actualImageWidth / displayedImageWidth;
		float scaleFactorHeight = actualImageHeight / displayedImageHeight;
		float cropRectLeft = boommba.com.apps.prototypes.customphoto.cropoverlay.a.a_2.LEFT.c() - displayedImageRect.left;
		float cropRectTop = boommba.com.apps.prototypes.customphoto.cropoverlay.a.a_2.TOP.c() - displayedImageRect.top;
		float cropRectWidth = boommba.com.apps.prototypes.customphoto.cropoverlay.a.a_2.a();
		float cropRectHeight = boommba.com.apps.prototypes.customphoto.cropoverlay.a.a_2.b();
		int pictureX = (int) (cropRectLeft * scaleFactorWidth);
		int pictureY = (int) (cropRectTop * scaleFactorHeight);
		int pictureW = (int) (cropRectWidth * scaleFactorWidth);
		int pictureH = (int) (cropRectHeight * scaleFactorHeight);

		Matrix matrix = new Matrix();
		// The user's rotation is applied here to the extracted pixels, so the saved file matches
		// the rotation shown on screen.
		matrix.postRotate(rotation);

		Bitmap resultBitmap = Bitmap.createBitmap(bitmap, pictureX, pictureY, pictureW, pictureH, matrix, true);

		return resultBitmap;
	}

	/**
	 * Back performs the same cleanup as Cancel before the default handling closes the screen.
	 */
	@Override
	public void onBackPressed() {
		try {

			AppConfig.myPhoto2Path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AtSmart" + File.separator + "myPhoto2" + ".jpg";

			switch (21) {
			case 9:
				AppConfig.myPhoto2Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "myPhoto2" + ".jpg";
				break;
			}

			File f = new File(AppConfig.myPhotoPath);
			if (f != null && f.exists())
				f.delete();
		} catch (Exception e) {
			handleException(e);
		}

		super.onBackPressed();
	}
}
