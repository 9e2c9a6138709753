/*
 * Lets the user pick one image, shrinks it to a chosen percentage of its pixel size in a chosen
 * format, and copies the result into the public DCIM/PhotoCase folder. A pick goes through
 * ImagePicker and comes back in onActivityResult, where getImageResult stores the path and pixel
 * size. compress hands those values, the seek bar percentage and the format index to
 * CompressTools, and its success callback stores endSavePath. savePhotoFile then copies that file,
 * registers it with the media store and deletes it. The fields carry this state between taps, so
 * compress needs a pick first and saving needs a finished compress. The static helpers copy a
 * content Uri into a temp file and write a bitmap into the media store as JPEG.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.bither.util.CompressTools;
import net.bither.util.FileUtil;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.view.GlideLoader;

/**
 * Screen that scales one picked image by a percentage, re-encodes it and saves the result to the
 * gallery. The start button's label doubles as state: after a successful compress it reads "开始保存"
 * and the next tap saves instead of compressing again, until the save or a new pick resets it.
 */
public class SizeImgActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    /**
     * Request code passed to ImagePicker.start; onActivityResult ignores results that carry any
     * other code.
     */
    public static final int REQ_CODE=0X03;
    private TextView toolbar_title;
    private  TextView seekbar_text;
    private TextView img_formt_text_1;
    private SeekBar seekbar;
    private TextView img_formt_text_2;
    private ImageView select_img;
    private TextView img_formt_text_4;
    private TextView img_formt_text_3;
    private RelativeLayout select_img_menu;
    private Button start_comp_img;
    private TextView image_filedata;
    private int selectIndex=1;
    /**
     * Format choice set by the four format buttons: 1 and 2 both give PNG, 3 gives JPEG and 4
     * gives WEBP. It starts at 1, so PNG is used until another option is tapped.
     */
    private int selectComIndex=1;
    /**
     * Path of the picked image; while it is empty or null nothing has been picked, and compress
     * refuses to run.
     */
    private String filePath;
    /**
     * Scale in percent from the seek bar. It stays 100 until the bar first reports progress, so an
     * untouched bar keeps the original size.
     */
    private int selectNumber = 100;
    /**
     * Pixel size of the picked image, set together with filePath in getImageResult.
     */
    private int imgWidgt;
    private int imgHeight;
    /**
     * Absolute path of the last file CompressTools reported; the save branch of onClick needs it
     * non-empty.
     */
    private String endSavePath;
    private File oldFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sizeimg;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        toolbar_title = findViewById(R.id.toolbar_title);
        img_formt_text_1 = findViewById(R.id.img_formt_text_1);
        img_formt_text_2 = findViewById(R.id.img_formt_text_2);
        img_formt_text_3 = findViewById(R.id.img_formt_text_3);
        img_formt_text_4 = findViewById(R.id.img_formt_text_4);
        start_comp_img = findViewById(R.id.start_comp_img);
        select_img = findViewById(R.id.select_img);
        select_img_menu = findViewById(R.id.select_img_menu);
        image_filedata = findViewById(R.id.image_filedata);
        seekbar = findViewById(R.id.seekbar);
        seekbar_text = findViewById(R.id.seekbar_text);
    }

    @Override
    protected void initData() {
        iv_back.setVisibility(View.VISIBLE);
        toolbar_title.setText("等比缩放");
    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        img_formt_text_1.setOnClickListener(this);
        img_formt_text_2.setOnClickListener(this);
        img_formt_text_3.setOnClickListener(this);
        img_formt_text_4.setOnClickListener(this);
        start_comp_img.setOnClickListener(this);
        select_img_menu.setOnClickListener(this);
        // Every progress change, whether from the user or not, updates both the stored percentage
        // and its label.
        seekbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        selectNumber =progress;
                        Log.d("mrs","=============progress========"+progress);
                        seekbar_text.setText(progress+"%");

                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                } );
    }

    /**
     * One handler for every clickable view; the back arrow finishes the screen and the image area
     * opens the picker.
     */
    @Override
    public void onClick(View v) {
        // Each format case sets selectComIndex, gives the tapped option the highlighted background
        // and gives the other three the plain one, so after any format tap exactly one option
        // looks selected.
        switch (v.getId()){
            case R.id.img_formt_text_1:
                selectComIndex=1;
                img_formt_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_formt_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));


                break;
            case R.id.img_formt_text_2:
                selectComIndex=2;
                img_formt_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_formt_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                break;
            case R.id.img_formt_text_3:
                selectComIndex=3;
                img_formt_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_formt_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                break;
            case R.id.img_formt_text_4:
                selectComIndex=4;
                img_formt_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_formt_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                break;
            case R.id.iv_back:
               finish();
                break;
            case R.id.select_img_menu:
                callUpSelecter();
                break;
            case R.id.start_comp_img:
                // The button's own label decides the action: once onSuccess has set it to 开始保存, a
                // tap saves endSavePath, otherwise it compresses. The label is compared as text,
                // so the string here must match the ones set in onSuccess, getImageResult and
                // savePhotoFile.
                if(start_comp_img.getText().toString().equals("开始保存")){
                    if(TextUtils.isEmpty(endSavePath)){
                        ToastUtils.showShort("保存出现问题了,请重新再试");
                        return;
                    }


                    savePhotoFile(endSavePath);
                }else{
                    compress();
                }

                break;
            default:
                break;
        }
    }
    /**
     * Opens the picker for a single image with camera and video turned off; the result returns to
     * onActivityResult under REQ_CODE.
     */
    private void callUpSelecter() {
            ImagePicker.getInstance()
                    .setTitle("选择图片")
                    .showCamera(false)                      // 显示拍照按钮
                    .showImage(true)                       // 显示图片
                    .showVideo(false)                       // 显示视频
                    .setSingleType(true)                   // 设置图片视频不能同时选择
                    .setMaxCount(1)                       // 最大选择图片数量
                    .setImageLoader(new GlideLoader())       // 设置自定义图片加载器
                    .start(this, REQ_CODE);                        // REQUEST_CODE为Activity或Fragment回调onActivityResult方法中的请求码
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are dropped silently; only an OK result without
        // data shows a toast.
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                ToastUtils.showShort("打开失败");
                return;
            }
            getImageResult(data);
        }
    }
    public void getImageResult(Intent data) {
        if (data == null) {
            return;
        }
        // The picker returns its selection as the string list extra selectItems. Only the first
        // entry is used, which matches the max count of 1 set in callUpSelecter.
        List<String> imagePaths = data.getStringArrayListExtra("selectItems");
        if (imagePaths != null && imagePaths.size() > 0) {
            String absolutePath = new File(imagePaths.get(0)).getAbsolutePath();
            // The whole bitmap is decoded here only to record its pixel size. compress() scales
            // from these stored values, not from the file. A file that cannot be decoded keeps
            // the earlier selection.
            Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);
            if (bitmap == null) {
                ToastUtils.showShort("打开失败");
                return;
            }
            // filePath and the size are replaced only after a successful decode, so the stored
            // path and size describe the same image.
            filePath=imagePaths.get(0);
            imgWidgt = bitmap.getWidth();
            imgHeight = bitmap.getHeight();
            Log.d("mrs","==========原图宽==========="+bitmap.getWidth());
            Log.d("mrs","==========原图高==========="+bitmap.getHeight());
            // Glide loads the preview from the path on its own; the decoded bitmap above is used
            // only for its size.
            Glide.with(this).load(imagePaths.get(0)).into(select_img);
            // Resetting the label here drops any pending save, so a new pick has to be compressed
            // before it can be saved.
            start_comp_img.setText("开始压缩");
        }
    }

    /**
     * Needs a picked image; with none it shows a toast and returns without changing the button.
     */
    public void compress() {
        if(TextUtils.isEmpty(filePath)){
            ToastUtils.showShort("请先选择需要压缩的图片");
            return;
        }

        // The chosen format goes into a static field, so it is shared by every instance of this
        // activity and read by the builder below.
        if(selectComIndex==1){
            compressFormat = Bitmap.CompressFormat.PNG;
        }else if(selectComIndex==2){
            compressFormat = Bitmap.CompressFormat.PNG;
        }else if(selectComIndex==3){
            compressFormat = Bitmap.CompressFormat.JPEG;
        }else if(selectComIndex==4){
            compressFormat = Bitmap.CompressFormat.WEBP;
        }



        // The cache file name is the current time in milliseconds followed by compress, so
        // repeated runs use distinct names.
        String name = System.currentTimeMillis() + "compress";
        if(TextUtils.isEmpty(filePath)){
            return;
        }

        // The target size is the stored pixel size scaled by the percentage with integer division,
        // which rounds down: 1080 by 1920 at 50 percent gives 540 by 960, and 1081 at 33 percent
        // gives 35673 / 100 = 356. At 0 percent both values are 0.
        int width=(imgWidgt*selectNumber/100);
        int height=(imgHeight*selectNumber/100);
        // These values go to CompressTools as max width and height, with quality fixed at 60 and
        // keep-resolution off. The output directory comes from FileUtil.getPhotoFileDir, and the
        // result arrives only through the listener below.
        CompressTools.newBuilder(this)
                .setMaxWidth(width)
                .setMaxHeight(height)
                .setQuality(60)
                .setBitmapFormat(compressFormat)   // 设置压缩后的图片格式
                .setKeepResolution(false)
                .setFileName(name) // 设置缓存文件名
                .setDestinationDirectoryPath(FileUtil.getPhotoFileDir().getAbsolutePath())
                .build()

                .compressToFile(filePath, new CompressTools.OnCompressListener<File>() {
                            @Override
                            public void onStart() {
                                Log.d("mrs","=================开始===========:");
                            }

                            @Override
                            public void onSuccess(File file) {
                                Log.d("mrs","=================压缩成功===========:"+String.format("Size : %s", FileUtil.getReadableFileSize(file.length())));


                                // Only a successful compress switches the button into save mode.
                                // onFail leaves the button on compress.
                                endSavePath=file.getAbsolutePath();
                                start_comp_img.setText("开始保存");
                            }

                            @Override
                            public void onFail(String message) {
                                // endSavePath keeps whatever an earlier success stored.
                                Log.d("mrs","=================压缩出现错误===========:"+message);
                                ToastUtils.showShort("压缩失败");

                            }

                        }
                );
    }

    /**
     * Static, so one value is shared across instances; compress sets it before each build.
     */
    private static Bitmap.CompressFormat compressFormat;
    private static int quality;
    /**
     * InputStream.read returns this at end of stream; copy also returns it when the byte count
     * does not fit in an int.
     */
    private static final int EOF = -1;
    /**
     * A 4 KiB buffer, used by the two-argument copyLarge.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * android 10 之后存储file流
     * @param context
     * @param photoUri
     */
    public static File getTempFile(Context context, Uri photoUri) throws IOException {
        // Copies the content behind photoUri into a file in the default temporary-file directory
        // that carries the original name and is marked for deletion when the VM exits.
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = context.getContentResolver().openInputStream(photoUri);
        //根据Uri获取文件名
        String originName = FileUtil.getFileName(context, photoUri);
        // The origin name is split in two: the first part follows tmp in the temp prefix and the
        // second becomes the suffix. The file is then renamed to the full origin name.
        String[] split = FileUtil.splitFileName(originName);
        //创建临时文件
        File tempFile = File.createTempFile("tmp" + split[0] , split[1]);
        //将临时文件改名为原文件名
        tempFile = FileUtil.renameFile(tempFile, originName);
        //程序退出时删除临时文件
        tempFile.deleteOnExit();
        try {
            fileOutputStream = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // When the resolver gives no stream, nothing is copied and the temp file stays empty.
        if (inputStream != null) {
            copy(inputStream, fileOutputStream);
            inputStream.close();
        }
        if (fileOutputStream != null) {
            fileOutputStream.close();
        }
        return tempFile;
    }


    /**
     * Copies bytes from an <code>InputStream</code> to an
     * <code>OutputStream</code>.
     *
     * @param input  the <code>InputStream</code> to read from
     * @param output the <code>OutputStream</code> to write to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    static int copy(InputStream input, OutputStream output) throws IOException {
        // copyLarge counts in a long. A stream longer than Integer.MAX_VALUE bytes, such as 3 GB,
        // is still copied in full, but the result is then -1 instead of a wrapped negative size.
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return EOF;
        }
        return (int) count;
    }
    /**
     * Copies bytes from an <code>InputStream</code> to an <code>OutputStream</code> using an internal buffer of
     * <code>DEFAULT_BUFFER_SIZE</code> bytes.
     * <p>
     * This method buffers the input internally, so there is no need to use a <code>BufferedInputStream</code>.
     * <p>
     *
     * @param input  the <code>InputStream</code> to read from
     * @param output the <code>OutputStream</code> to write to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    static long copyLarge(InputStream input, OutputStream output) throws IOException {
        return copyLarge(input, output, new byte[DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Reads into the caller's buffer until read reports -1 and writes each chunk as it arrives.
     * Neither stream is closed here, so the caller owns both.
     */
    static long copyLarge(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        int n;
        while (EOF != (n = input.read(buffer))) {
            // Each write uses n rather than the buffer length, so a short final read of 1000 bytes
            // into a 4096-byte buffer writes only those 1000 bytes.
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    /**
     * 保存文件到 DCIM目录
     * @param bitmap  要保存的图片
     * @param displayName 要保存的图片名称
     * @param context 上下文
     * @return 是否保存成功
     */
    public static boolean saveToDcim(Bitmap bitmap, String displayName, Context context) {
        // Describes the new media entry: the display name doubles as the description, and the MIME
        // type is always image/jpeg, matching the JPEG encode below.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.DESCRIPTION, displayName);
        // From Android 10 the entry is placed by relative path under DCIM/PhotoCase. Before that,
        // the DATA column gets an absolute path in the app's external files directory with .JPEG
        // appended to the name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/PhotoCase");
        } else {
            values.put(MediaStore.Images.Media.DATA, context.getExternalFilesDir("").getAbsolutePath() + "/" + displayName + ".JPEG");
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        /**
         * 获取系统Content Resolver  操作图片类似于数据库管理
         */
        ContentResolver resolver = context.getContentResolver();

        // The resolver creates the row first and returns its Uri; the bitmap bytes are written
        // through that Uri afterwards.
        Uri insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream out = resolver.openOutputStream(insert);
            // Encoded as JPEG at quality 100, whatever format the bitmap came from.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            // Any exception while writing shows a toast and returns false before the scan
            // broadcast is sent.
            return false;
        }

        //发送广播 通知图片更新
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast carries the media store Uri returned by insert, and then the method
        // reports true.
        localIntent.setData(insert);
        context.sendBroadcast(localIntent);
        return true;
    }

    /**
     * Copies the compressed file to DCIM/PhotoCase, registers it with the media store and then
     * deletes the compressed file. After a successful run endSavePath still names the deleted
     * file, and the button is back on compress.
     */
    public void savePhotoFile(String fileFrom) {
        File file = new File(fileFrom);
        // A missing path or a directory only prints to standard output and returns; no toast
        // appears and the button stays in save mode.
        if (!file.exists()) {
            System.out.println("源文件不存在");
            return;
        }
        if (!file.isFile()) {
            System.out.println("源文件不是文件");
            return;
        }
        try {
            // The destination is the DCIM/PhotoCase folder, made if missing; the copy keeps the
            // compressed file's name.
            String copyToPath =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/PhotoCase/";
            File copyToDir = new File(copyToPath);
            if (!copyToDir.exists()) {
                copyToDir.mkdirs();
            }
            // Copies in 1024-byte chunks; the loop stops once read returns a value not above 0,
            // which at end of stream is -1.
            FileInputStream fis = new FileInputStream(fileFrom);
            FileOutputStream fos = new FileOutputStream(copyToPath + file.getName());
            byte[] buf = new byte[1024];
            int tmp;
            while ((tmp = fis.read(buf)) > 0) {
                fos.write(buf, 0, tmp);
            }
            fis.close();
            fos.flush();
            fos.close();

            //保存图片到本地相册
            MediaStore.Images.Media.insertImage(this.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            //发送广播 通知图片更新
            Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan request names the DCIM copy, while insertImage above read the compressed
            // file itself. That file is deleted right after, so the insert must stay before the
            // delete.
            intent.setData(Uri.fromFile(new File(copyToPath + file.getName())));
            this.sendBroadcast(intent);
            //保存到相册后删除压缩生成的文件
            file.delete();
            ToastUtils.showShort("保存成功");
            // Back in compress mode, so the next tap on the button compresses the current pick
            // again.
            start_comp_img.setText("开始压缩");
        } catch (Exception e) {
            // The button stays in save mode, so the user can try again.
            e.printStackTrace();
            ToastUtils.showShort("保存失败");
        }
    }

}
