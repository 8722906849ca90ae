/*
 * Packs several pictures into one container file and reads them back, drawing them as a single
 * grid collage. The makeMultipleThumbnail overloads that take an output file write the ASCII tag
 * HEADER, then a 4-byte big-endian length, then a UTF-8 index whose records are separated by form
 * feeds and hold tab-separated name, byte length, width and height, then the JPEG bytes of each
 * record in index order. isMultipleThumbnail checks the tag, getMetaData parses only the index,
 * and getMultipleThumbnailImages and makeMultipleBitmap also decode the image bytes in sequence.
 * getMultipleImageSizes and getMultipleThumbnailSize share one tiling rule, so a collage and its
 * announced size agree. Every method that reads or writes a container file is synchronized on the
 * class object, so those accesses run one at a time.
 */
package kr.co.zalsania.attalk.resource.multipleImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class MultipleThumbnailImage {

    /**
     * Tag bytes that open every container; readers skip exactly its encoded length before reading
     * the 4-byte index length.
     */
    public static final String HEADER = "MULTIPLEIMAGES";
    private static final String TAG = "MultipleThumbnailImageTAG";

    /**
     * Reports whether the file starts with the HEADER bytes; a file shorter than the tag, or any
     * read error, gives false instead of throwing.
     */
    public static synchronized boolean isMultipleThumbnail(File file) {
        FileInputStream in = null;
        try {
            // A file shorter than the tag cannot be a container, so it is never opened.
            if (file.length() < HEADER.getBytes().length) return false;
            in = new FileInputStream(file);
            byte[] headerByte = new byte[HEADER.getBytes().length];
            in.read(headerByte, 0, headerByte.length);
            return Arrays.equals(headerByte, HEADER.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "WriteThumbnail", e);
            return false;
        } finally {
            if (in != null) try {
                in.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Parses a container's index into ImageInfo records without touching the image bytes, so bmp
     * stays null in each. Any failure, such as a bad length or a non-numeric field, is logged and
     * yields null instead of a list.
     */
    public static synchronized ArrayList<ImageInfo> getMetaData(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);

            // The tag bytes are skipped without being compared.
            in.skip(HEADER.getBytes().length);

            byte[] headerLengthByte = new byte[4];
            in.read(headerLengthByte);

            // The stored length must fit in what follows the tag and the length field. For
            // example, a 1000-byte file leaves 1000 - 14 - 4 = 982 bytes, so a length of 5000
            // throws and the method returns null.
            int headerLength = checkLength(ByteBuffer.wrap(headerLengthByte).getInt(), file.length() - HEADER.getBytes().length - 4);

            byte[] headerByte = new byte[headerLength];
            in.read(headerByte);
            String header = new String(headerByte);
            Log.d(TAG, "header : " + header);
            // Form feeds separate records and tabs separate fields; split drops trailing empty
            // strings, so the feed after the last record adds no empty entry.
            String[] headers = header.split("\f");
            ArrayList<ImageInfo> filenames = new ArrayList<>();
            for (String s : headers) {
                String[] info = s.split("\t");
                // Records with fewer than four fields are skipped rather than failing the whole
                // parse.
                if (info.length < 4) continue;
                filenames.add(new ImageInfo(info[0], Integer.parseInt(info[1]), Integer.parseInt(info[2]), Integer.parseInt(info[3])));
            }
            return filenames;
        } catch (Exception e) {
            Log.e(TAG, "getMetaData", e);
            return null;
        } finally {
            if (in != null) try {
                in.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Reads the index as getMetaData does, then decodes each image's bytes in index order, since
     * the blobs follow the index back to back with no offsets stored. Each record, with its bmp
     * set, is appended to the caller's list without clearing it. The returned array holds the same
     * bitmaps, with null where a blob did not decode. Any failure gives null, but records already
     * appended stay in the list.
     */
    public static Bitmap[] getMultipleThumbnailImages(File file, ArrayList<ImageInfo> list) {
        // Locks the same class monitor that the static synchronized methods use, so this cannot
        // interleave with a writer.
        synchronized (MultipleThumbnailImage.class) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                in.skip(HEADER.getBytes().length);

                byte[] headerLengthByte = new byte[4];
                in.read(headerLengthByte);

                int headerLength = checkLength(ByteBuffer.wrap(headerLengthByte).getInt(), file.length() - HEADER.getBytes().length - 4);

                byte[] headerByte = new byte[headerLength];
                in.read(headerByte);
                String header = new String(headerByte);
                Log.d("makeMultipleBitmapTag", "header : " + header);
                String[] headers = header.split("\f");
                ArrayList<ImageInfo> filenames = new ArrayList<>();
                for (String s : headers) {
                    String[] info = s.split("\t");
                    if (info.length < 4) continue;
                    filenames.add(new ImageInfo(info[0], Integer.parseInt(info[1]), Integer.parseInt(info[2]), Integer.parseInt(info[3])));
                    Log.d("makeMultipleBitmapTag", info[0] + ", " + info[1] + ", " + info[2] + ", " + info[3]);
                }

                for (ImageInfo info : filenames) {
                    // Each record's length is checked against all bytes after the index; a
                    // negative or larger value throws, and the method returns null.
                    byte[] bytes = new byte[checkLength(info.fileLength, file.length() - HEADER.getBytes().length - 4 - headerLength)];
                    Log.d("ReadMultipleImageTAG", "read : " + in.read(bytes) + " / " + info.fileLength);
                    // decodeByteArray returns null for bytes it cannot decode, and the record is
                    // still kept with that null bitmap.
                    info.bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Log.d("ReadMultipleImageTAG", "info.bmp : " + info.bmp);
                    if (info.bmp != null)
                        Log.d("ReadMultipleImageTAG","info.bmp size : " + info.bmp.getWidth()+ ", " + info.bmp.getHeight());
                    list.add(info);
                    bitmaps.add(info.bmp);
                }

                return bitmaps.toArray(new Bitmap[bitmaps.size()]);
            } catch (Exception e) {
                Log.e("makeMultipleBitmapTag", "WriteThumbnail", e);
                return null;
            } finally {
                if (in != null) try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * One index record: the stored name, the JPEG byte count that locates the next blob, the pixel
     * size recorded by the writer, and bmp, which only the decoding readers fill in.
     */
    public static class ImageInfo {
        public String fileName;
        public int fileLength;
        public int width;
        public int height;
        public Bitmap bmp;

        public ImageInfo(String fileName, int fileLength, int width, int height) {
            this.fileName = fileName;
            this.fileLength = fileLength;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Rebuilds the collage bitmap from a container. It parses the index, decodes every blob, lays
     * out tiles with getMultipleImageSizes, and draws each image center-cropped into its tile on a
     * white background. list and rects are cleared and refilled, so the caller receives the
     * records and the tile Rects. Those Rects are the same objects that are later inset by one
     * pixel, so the caller sees the inset bounds. Any exception, including one from a container
     * with no records, whose zero-sized canvas createBitmap rejects, is logged and returns null.
     */
    public static synchronized Bitmap makeMultipleBitmap(Context context, File file, ArrayList<Rect> rects, ArrayList<ImageInfo> list) {
        Log.d("MakeThumbnailPart", "FileSize : " + file.length());
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            in.skip(HEADER.getBytes().length);

            byte[] headerLengthByte = new byte[4];
            in.read(headerLengthByte);

            int headerLength = checkLength(ByteBuffer.wrap(headerLengthByte).getInt(), file.length() - HEADER.getBytes().length - 4);
            byte[] headerByte = new byte[headerLength];
            in.read(headerByte);
            Log.d("MakeThumbnailPart", "header len : " + headerLength);
            String header = new String(headerByte);
            Log.d("MakeThumbnailPart", "header[ : " + header + "]");
            String[] headers = header.split("\f");
            ArrayList<ImageInfo> filenames = new ArrayList<>();
            for (String s : headers) {
                String[] info = s.split("\t");
                if (info.length >= 4) {
                    filenames.add(new ImageInfo(info[0], Integer.parseInt(info[1]), Integer.parseInt(info[2]), Integer.parseInt(info[3])));
                    Log.d("MakeThumbnailPart", info[0] + ", " + info[1] + ", " + info[2] + ", " + info[3]);
                }
            }

            // The caller's list is emptied before filling, unlike getMultipleThumbnailImages,
            // which appends.
            list.clear();
            for (ImageInfo info : filenames) {
                list.add(info);
                byte[] bytes = new byte[checkLength(info.fileLength, file.length() - HEADER.getBytes().length - 4 - headerLength)];
                int val = info.fileLength;
                int length = 0;
                // A single read may return fewer bytes than asked, so this loops until the
                // record's length is filled or the stream ends; at end of stream the rest of the
                // array stays zero.
                while (length < val) {
                    int n = in.read(bytes, length, val - length);
                    if (n <= 0) break;
                    length += n;
                }

                Log.d("MakeThumbnailPart", "width, height : " + info.width + ", " + info.height);
                Log.d("MakeThumbnailPart", "read2 : " + val + " / " + info.fileLength);
                info.bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            // Tile layout depends only on the record count and the screen width, so the i-th Rect
            // belongs to the i-th record.
            Rect[] sizes = getMultipleImageSizes(context, filenames.toArray(new ImageInfo[filenames.size()]));
            rects.clear();

            for(Rect r : sizes) {
                rects.add(r);
                Log.d("MakeThumbnailPart", "rect " + r.toString());
            }

            // The canvas size is the furthest right and bottom edge of any tile; tiles start at
            // 0,0, so no left or top offset is needed.
            Rect imageSize = new Rect(0, 0, 0, 0);
            for (Rect rect : sizes) {
                if (imageSize.right < rect.right)
                    imageSize.right = rect.right;
                if (imageSize.bottom < rect.bottom)
                    imageSize.bottom = rect.bottom;
            }
            Bitmap bitmap = Bitmap.createBitmap(imageSize.right, imageSize.bottom, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            // Fills the whole canvas white first, which shows through the one-pixel insets below
            // and through any tile whose image failed to decode.
            canvas.drawRect(canvas.getClipBounds(), paint);

            for (int i = 0; i < sizes.length; i++) {
                Rect r = sizes[i];
                ImageInfo info = filenames.get(i);
                float dx = 0, dy = 0;
                // Compares aspect ratios to choose a center crop. If the image scaled to the
                // tile's width would be shorter than the tile, it is scaled by height and trimmed
                // on the sides; for example, a 200x100 image in a 100x100 tile gives scale 1 and
                // dx 50, so source columns 50 to 150 are drawn. Otherwise it is scaled by width,
                // and dy trims the top and bottom equally.
                if (((float) info.height / info.width) * r.width() < r.height()) {
                    float scale = (float) r.height() / info.height;
                    // dx is measured in source pixels, so the overflow in tile pixels is divided
                    // by scale before halving.
                    dx = (((float) info.width) * scale - r.width()) / scale / 2.0f;
                } else {
                    float scale = (float) r.width() / info.width;
                    dy = (((float) info.height) * scale - r.height()) / scale / 2.0f;
                }

                // Shrinking each tile by one pixel per side leaves a two-pixel white line between
                // neighbours; this also changes the Rect objects held in rects.
                r.left += 1;
                r.top += 1;
                r.right -= 1;
                r.bottom -= 1;

                if (info.bmp != null)
                    canvas.drawBitmap(info.bmp, new Rect((int) dx, (int) dy, info.width - (int) dx, info.height - (int) dy), r, null);
            }
            return bitmap;
        } catch (Exception e) {
            Log.e("MakeThumbnailPart", "WriteThumbnail", e);
            return null;
        } finally {
            if (in != null) try {
                in.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Returns the collage size for cnt images, using the same tiling as getMultipleImageSizes. The
     * tile edge is a quarter of the screen width for up to four images and a fifth above that. Two
     * images give 2x1 tiles, three or four give 2x2, and any other count gives three columns with
     * ceil(cnt/3) rows. For example, on a 1080-pixel screen, 5 images give a tile of 216 and a
     * size of 648x432.
     */
    public static Size getMultipleThumbnailSize(Context context, int cnt) {
        int defaultSize = context.getResources().getDisplayMetrics().widthPixels / 4;
        if (cnt > 4) defaultSize = context.getResources().getDisplayMetrics().widthPixels / 5;

        if (cnt == 2) return new Size(defaultSize * 2, defaultSize);
        else if (cnt == 3 || cnt == 4) return new Size(defaultSize * 2, defaultSize * 2);
        else {
            // Integer division plus one when there is a remainder rounds the row count up, so 7
            // images make 3 rows.
            int len = cnt / 3;
            if (cnt % 3 > 0) len++;
            return new Size(defaultSize * 3, len * defaultSize);
        }
    }

    /**
     * Builds tile Rects, in image order, for a collage of list.length images; only the array's
     * length is used, and an empty array gives no Rects. Two images sit side by side, three put
     * two squares over one double-width tile, and four form a 2x2 square.
     */
    public static Rect[] getMultipleImageSizes(Context context, ImageInfo[] list) {
        int defaultSize = context.getResources().getDisplayMetrics().widthPixels / 4;
        if (list.length > 4) defaultSize = context.getResources().getDisplayMetrics().widthPixels / 5;

        ArrayList<Rect> rects = new ArrayList<>();

        if (list.length == 2) {

            rects.add(new Rect(0, 0, defaultSize, defaultSize));
            rects.add(new Rect(defaultSize, 0, defaultSize * 2, defaultSize));
        } else if (list.length == 3) {

            rects.add(new Rect(0, 0, defaultSize, defaultSize));
            rects.add(new Rect(defaultSize, 0, defaultSize * 2, defaultSize));
            rects.add(new Rect(0, defaultSize, defaultSize * 2, defaultSize * 2));
        } else if (list.length == 4) {

            rects.add(new Rect(0, 0, defaultSize, defaultSize));
            rects.add(new Rect(defaultSize, 0, defaultSize * 2, defaultSize));
            rects.add(new Rect(0, defaultSize, defaultSize, defaultSize * 2));
            rects.add(new Rect(defaultSize, defaultSize, defaultSize * 2, defaultSize * 2));
        } else {
                // A single image, or five or more, fill rows of three square tiles from left to
                // right; after the third tile of a row, the cursor returns to x 0 on the next row.
                int sx = 0, sy = 0, ex = 0, ey = 0;
                for (int i = 0; i < list.length; i++) {
                    ex = sx + defaultSize;
                    ey = sy + defaultSize;
                    rects.add(new Rect(sx, sy, ex, ey));
                    if (i % 3 == 2) {
                        sx = 0;
                        sy = ey;
                    } else sx = ex;
                }

                // A short last row is stretched to the full three-tile width. One leftover tile
                // spans it alone, so a single image becomes a 3x1 strip, and two leftover tiles
                // split it at 1.5 tiles. For example, with a tile of 216 and five images, the
                // second row becomes 0 to 324 and 324 to 648.
                if (list.length % 3 == 1) rects.get(rects.size() - 1).right = defaultSize * 3;
                else if (list.length % 3 == 2) {
                    int ax = defaultSize * 3 / 2;
                    rects.get(rects.size() - 2).right = ax;
                    rects.get(rects.size() - 1).left = ax;
                    rects.get(rects.size() - 1).right = ax * 2;
                }
        }

        for (Rect r : rects) {
            Log.d("Rects", r.left + ", " + r.top + ", " + r.right + ", " + r.bottom);
        }

        return rects.toArray(new Rect[rects.size()]);
    }

    /**
     * Writes a container to outputFile from either content Uris, resolved to files through
     * FileUtil.from, or ready-made files; the files are used when both are given. Each distinct
     * path is decoded at reduced size, compressed to JPEG at quality 100 and indexed under sid, an
     * underscore and a sequence-numbered name. Returns the collage size for the number of images
     * written, or null if any step throws. The output stream is opened first, so even the early
     * Size(0, 0) return when both inputs are null leaves outputFile empty.
     */
    public synchronized static Size makeMultipleThumbnail(Context context, String sid, Uri[] data, File[] multiple, File outputFile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            StringBuilder headerStr = new StringBuilder();
            ArrayList<byte[]> byteList = new ArrayList<>();
            ArrayList<String> filePaths = new ArrayList<>();
            File[] _multiple = null;
            int seq = 0;

            if (data != null && multiple == null) {
                _multiple = new File[data.length];
                for (int i = 0; i < data.length; i++) {
                    _multiple[i] = FileUtil.from(context, data[i]);
                }
            } else if (data == null && multiple == null)
                return new Size(0, 0);
            else _multiple = multiple;

            // Repeated paths are skipped, so seq counts only images actually written and stays in
            // step with the blobs.
            for (File f : _multiple) {
                boolean find = false;
                for (String s : filePaths) {
                    if (s.equals(f.getPath())) {
                        find = true;
                        Log.d(TAG, "duplicate");
                        break;
                    }
                }
                if (find) continue;
                filePaths.add(f.getPath());
                // A source that cannot be decoded yields null here, and compress then throws, so
                // the whole call returns null.
                Bitmap bitmap = makeMultipleThumbnailImage(context, f);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                byte[] byteArray = stream.toByteArray();
                byteList.add(byteArray);
                seq++;
                // The name keeps only the original extension after a running number; for example,
                // the second distinct file photo.jpg under sid abc is indexed as abc_2.jpg. A file
                // name with no dot makes substring throw, ending the call with null.
                String name = "" + seq + f.getName().substring(f.getName().lastIndexOf('.'));

                //폴더네임 _ 파일네임.확장자(\t) 바이트길이(\t) 이미지너비(\t) 이미지높이(\f)
                headerStr.append(sid + "_" + name);
                headerStr.append('\t');
                headerStr.append(byteArray.length + "\t");
                // Width and height come from the downsampled, possibly rotated bitmap, which is
                // what readers later use to crop.
                headerStr.append(bitmap.getWidth() + "\t");
                headerStr.append(bitmap.getHeight() + "\f");
                stream.close();
                Log.d("MakeThumbnailPart", "Write : " + byteArray.length + ", " + bitmap.getWidth() + ", " + bitmap.getHeight());
                Log.d("MakeThumbnailPart", "headerStr:" + headerStr);
            }

            // 맨앞에 문자열 쓰기
            out.write(HEADER.getBytes());
            int headerLen = HEADER.getBytes().length;
            // The length field counts UTF-8 bytes, not characters, so a sid with non-ASCII text
            // still gives a length that matches the bytes written next.
            int headerStrLen = headerStr.toString().getBytes("UTF-8").length;
            // Written big-endian, so the readers' ByteBuffer.getInt, which defaults to big-endian,
            // restores the same value.
            out.write(intToByte(headerStrLen));
            headerLen += intToByte(headerStrLen).length;       // 4
            out.write(headerStr.toString().getBytes("UTF-8"));
            Log.d("MakeThumbnailPart", "pos : " + (headerLen + headerStr.toString().getBytes("UTF-8").length));
            for (byte[] data2 : byteList) {
                out.write(data2);
                Log.d("MakeThumbnailPart", "WriteFile : " + data2.length);
            }
            // The reported size uses the number of images written after duplicates are removed,
            // not the number of inputs.
            return getMultipleThumbnailSize(context, byteList.size());
        } catch (Exception e) {
            Log.e(TAG, "WriteThumbnail", e);
            return null;
        } finally {
            if (out != null) try {
                out.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Same as the sid overload, except that each index name is only the sequence number and
     * extension, for example 2.jpg, with no prefix.
     */
    public synchronized static Size makeMultipleThumbnail(Context context, Uri[] data, File[] multiple, File outputFile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            StringBuilder headerStr = new StringBuilder();
            ArrayList<byte[]> byteList = new ArrayList<>();
            ArrayList<String> filePaths = new ArrayList<>();
            File[] _multiple = null;
            int seq = 0;

            if (data != null && multiple == null) {
                _multiple = new File[data.length];
                for (int i = 0; i < data.length; i++) {
                    _multiple[i] = FileUtil.from(context, data[i]);
                }
            } else if (data == null && multiple == null)
                return new Size(0, 0);
            else _multiple = multiple;

            for (File f : _multiple) {
                boolean find = false;
                for (String s : filePaths) {
                    if (s.equals(f.getPath())) {
                        find = true;
                        Log.d(TAG, "duplicate");
                        break;
                    }
                }
                if (find) continue;
                filePaths.add(f.getPath());
                Bitmap bitmap = makeMultipleThumbnailImage(context, f);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                byte[] byteArray = stream.toByteArray();
                byteList.add(byteArray);
                seq++;
                String name = "" + seq + f.getName().substring(f.getName().lastIndexOf('.'));

                //파일네임.확장자(\t) 바이트길이(\t) 이미지너비(\t) 이미지높이(\f)
                headerStr.append(name);
                headerStr.append('\t');
                headerStr.append(byteArray.length + "\t");
                headerStr.append(bitmap.getWidth() + "\t");
                headerStr.append(bitmap.getHeight() + "\f");
                stream.close();
                Log.d("MakeThumbnailPart", "Write : " + byteArray.length + ", " + bitmap.getWidth() + ", " + bitmap.getHeight());
            }

            // 맨앞에 문자열 쓰기
            out.write(HEADER.getBytes());
            int headerLen = HEADER.getBytes().length;
            int headerStrLen = headerStr.toString().getBytes("UTF-8").length;
            out.write(intToByte(headerStrLen));
            headerLen += intToByte(headerStrLen).length;       // 4
            out.write(headerStr.toString().getBytes("UTF-8"));
            Log.d("MakeThumbnailPart", "pos : " + (headerLen + headerStr.toString().getBytes("UTF-8").length));
            for (byte[] data2 : byteList) {
                out.write(data2);
                Log.d("MakeThumbnailPart", "WriteFile : " + data2.length);
            }
            return getMultipleThumbnailSize(context, byteList.size());
        } catch (Exception e) {
            Log.e(TAG, "WriteThumbnail", e);
            return null;
        } finally {
            if (out != null) try {
                out.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Splits value into four bytes, most significant first; for example, 300 becomes 0, 0, 1, 44.
     * Masking before shifting isolates each byte, and the cast to byte drops any sign-extended
     * high bits.
     */
    public static byte[] intToByte(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value & 0xff000000) >> 24);
        bytes[1] = (byte) ((value & 0x00ff0000) >> 16);
        bytes[2] = (byte) ((value & 0x0000ff00) >> 8);
        bytes[3] = (byte) (value & 0x000000ff);
        return bytes;
    }

    /**
     * Guards every length read from a container. A negative value, or one larger than the bytes
     * available, throws IOException, which the readers catch and turn into null; this keeps each
     * allocation within the file's size.
     */
    private static int checkLength(int length, long available) throws IOException {
        if (length < 0 || length > available)
            throw new IOException("Invalid length " + length + " (available " + available + ")");
        return length;
    }

    /**
     * Decodes each file the same way as the container writers and copies its raw pixels into a
     * byte array, logging the pixel byte count on each pass. A file that fails to decode makes
     * getByteCount throw out of this method.
     */
    public static void makeMultipleThumbnail(Context context, File[] files) {
        for (File f : files) {
            Bitmap bitmap = makeMultipleThumbnailImage(context, f);
            ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());     // 최대 몇 바이트 크기는 Bitmap의 getByteCount 메서드로 가능함.
            bitmap.copyPixelsToBuffer(byteBuffer);
            // flip sets the limit to the bytes just copied and the position to zero, so get fills
            // the array from the start.
            byteBuffer.flip();
            byte[] bytes = new byte[byteBuffer.capacity()];
            byteBuffer.get(bytes);
            Log.d(TAG, "to byte arrayes : " + bitmap.getByteCount());
        }
    }

    /**
     * Decodes f, downsampled toward a quarter of the screen width, and turns it upright using its
     * EXIF orientation. The first pass reads only the bounds. inSampleSize is the source width
     * divided by that target and truncated; for example, 4000 over 1080/4 = 270 gives 14, which
     * the decoder rounds down to the power of two 8. Values of 1 or less decode at full size.
     * Returns null when the file cannot be decoded; a failed rotation keeps the unrotated bitmap.
     */
    public static synchronized Bitmap makeMultipleThumbnailImage(Context context, File f) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), options);
            final float srcWidth = options.outWidth;
            int inSampleSize = (int) (srcWidth / (int) ((float) context.getResources().getDisplayMetrics().widthPixels / 4f));
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            Bitmap r = BitmapFactory.decodeFile(f.getPath(), options);
            int orientation = getOrientationOfImage(f.getPath());
            if (orientation > 0) {
                try {
                    r = getRotatedBitmap(r, orientation);
                } catch (Exception e) {
                    Log.e(TAG, "rotate", e);
                }
            }
            return r;
        } catch (Exception decode) {
            Log.e(TAG, "DecodeImage", decode);
            return null;
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees. It gives 90, 180 or 270 for the plain rotation
     * values, 0 for a missing tag or any other value such as a mirrored one, and -1 when EXIF
     * cannot be read; callers rotate only for positive results.
     */
    public static int getOrientationOfImage(String filepath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        if (orientation != -1) {
            // We only recognize a subset of orientation tag values.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }
        return 0;
    }

    /**
     * Rotates image by degrees about its centre. createBitmap with the matrix sizes the result to
     * the rotated bounds, so 90 or 270 swaps width and height, and filtering smooths the
     * resampling. Null input yields null, and 0 returns the same bitmap.
     */
    public static Bitmap getRotatedBitmap(Bitmap image, int degrees) throws Exception {
        if (image == null) return null;
        if (degrees == 0) return image;
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setRotate(degrees, (float) image.getWidth() / 2, (float) image.getHeight() / 2);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
    }

    /**
     * Touch callbacks: the first two carry an ImageInfo record with its ImageView, and the last
     * passes the raw MotionEvent for an ImageView.
     */
    public interface OnMultipleImageTouchListener {
        void onMultipleImageTouchDown(ImageInfo info, ImageView imageView);

        void onMultipleImageTouch(ImageInfo info, ImageView imageView);

        void onFileImageTouch(ImageView imageView, MotionEvent event);
    }
}
