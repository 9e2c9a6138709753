/*
 * Lets the user pick one image, re-encode it to a chosen format, then copy the result into the
 * public DCIM/PhotoCase folder. The picker result arrives in onActivityResult, which fills
 * filePath and previews the image. compress() then runs CompressTools on filePath and stores the
 * output path in endSavePath. The start button's label is the shared state between steps:
 * onSuccess switches it to the save label, so the next click calls savePhotoFile, which switches
 * it back. getTempFile and saveToDcim, with the stream-copy helpers, are static utilities that
 * take their inputs as arguments and use no activity field.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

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
 * 描述: 图片格式转换
 */
public class FormatImgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to the picker in callUpSelecter; onActivityResult handles a result only
     * when it carries this same code.
     */
    public static final int REQ_CODE = 3;
    private static       int QUALITY;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    private static final int EOF                = -1;
    private ImageView iv_back;
    private TextView  toolbar_title;
    private int  selectIndex     = 1;
    /**
     * Format choice from the four tabs, kept in the range 1 to 4; compress() reads it to pick the
     * encoder. It starts at 1, matching PNG until a tab is clicked.
     */
    private int  selectComIndex  = 1;
    private int  selectNumber    = 100;
    private TextView                img_formt_text_1, img_formt_text_2, img_formt_text_3, img_formt_text_4;
    private Button                  start_comp_img;
    private ImageView               select_img;
    private RelativeLayout          select_img_menu;
    private TextView                image_filedata;
    /**
     * Absolute path of the picked image. It stays null until getImageResult runs, and compress()
     * refuses to start while it is empty.
     */
    private String                  filePath;
    /**
     * Static, so the last chosen format is shared by every instance of this activity; compress()
     * assigns it before each build.
     */
    private static Bitmap.CompressFormat compressFormat;
    /*压缩后路径*/
    private String                  endSavePath;
    private Bitmap                  saveBitmap;
    private File                    oldFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_formatimg;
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
    }

    @Override
    protected void initData() {
        iv_back.setVisibility(View.VISIBLE);
        toolbar_title.setText("格式转换");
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
    }

    /**
     * A single listener serves every clickable view; the start button does two jobs, and its
     * current label decides which one runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Each format tab stores its index, gives itself the highlighted background and resets
            // the other three to white, so only one tab looks selected.
            case R.id.img_formt_text_1:
                selectComIndex = 1;
                img_formt_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_formt_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                break;
            case R.id.img_formt_text_2:
                selectComIndex = 2;
                img_formt_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_formt_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                break;
            case R.id.img_formt_text_3:
                selectComIndex = 3;
                img_formt_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_formt_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                break;
            case R.id.img_formt_text_4:
                selectComIndex = 4;
                img_formt_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_formt_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_formt_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                break;
            case R.id.start_comp_img: {
                // The save label is set only in onSuccess and is reset by getImageResult and
                // savePhotoFile. Any other label, including the initial one, means a compression
                // is still due.
                if (start_comp_img.getText().toString().equals("开始保存")) {
                    // A save label with no stored output path cannot be saved, so the user is
                    // asked to retry instead of copying a missing file.
                    if (TextUtils.isEmpty(endSavePath)) {
                        ToastUtils.showShort("保存出现问题了,请重新再试");
                        return;
                    }
                    savePhotoFile(endSavePath);
                } else {
                    compress();
                }
            }
            break;
            case R.id.select_img_menu:
                callUpSelecter();
                break;
            default:
                break;
        }
    }


    /**
     * Opens a one-image, photos-only picker without a camera button; the choice comes back through
     * onActivityResult with REQ_CODE.
     */
    private void callUpSelecter() {
        ImagePicker.getInstance()
                .setTitle("选择图片")//设置标题
                .showCamera(false)//设置是否显示拍照按钮
                .showImage(true)//设置是否展示图片
                .showVideo(false)//设置是否展示视频
                .setSingleType(true)//设置图片视频不能同时选择
                .setMaxCount(1)//设置最大选择图片数目
                .setImageLoader(new GlideLoader())//设置自定义图片加载器
                .start(this, REQ_CODE);
    }

    /**
     * A cancelled pick, or one with a different request code, falls through without any message;
     * only RESULT_OK with null data shows an error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        ToastUtils.showShort("打开失败");
                        return;
                    }
                    getImageResult(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes the "selectItems" list from the picker. Only the first path is used because the picker
     * is capped at one. An empty or missing list leaves the previous filePath, preview and label
     * unchanged.
     */
    public void getImageResult(Intent data) {
        if (data == null) {
            return;
        }
        List<String> imagePaths = data.getStringArrayListExtra("selectItems");
        if (imagePaths != null && imagePaths.size() > 0) {
            filePath = imagePaths.get(0);
            Log.d("FormatImg", "============getImageResult======" + filePath);
            Glide.with(this).load(imagePaths.get(0))
                    .into(select_img);
            // A new image has no result yet, so the button goes back to converting.
            start_comp_img.setText("开始压缩");
        }
    }

    /**
     * Runs the conversion asynchronously through the CompressTools listener; the result only
     * becomes usable for saving once onSuccess has stored endSavePath.
     */
    public void compress() {
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showShort("请先选择需要压缩的图片");
            return;
        }
        // Tabs 1 and 2 both map to PNG, tab 3 to JPEG and tab 4 to WEBP. With an index outside 1
        // to 4, the format from the previous run stays in effect.
        if (selectComIndex == 1) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if (selectComIndex == 2) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if (selectComIndex == 3) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        } else if (selectComIndex == 4) {
            compressFormat = Bitmap.CompressFormat.WEBP;
        }
        // The name is the current time in milliseconds followed by "compress", so each run writes
        // a new file rather than overwriting an older result.
        String fileName = System.currentTimeMillis() + "compress";
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Log.d("FormatImg", "==========compressFormat=============" + compressFormat);
        Log.d("FormatImg", "==========fileName=============" + fileName);
        // Quality 60 affects the lossy JPEG and WEBP encoders; Android ignores the quality value
        // for PNG. The pixel size is kept, and output goes into FileUtil's photo directory.
        CompressTools.newBuilder(this).
                setQuality(60).
                setBitmapFormat(compressFormat).
                setKeepResolution(true).
                setFileName(fileName).
                setDestinationDirectoryPath(FileUtil.getPhotoFileDir().getAbsolutePath()).build().
                compressToFile(filePath, new CompressTools.OnCompressListener<File>() {
                    @Override
                    public void onStart() {
                        Log.d("FormatImg", "=================开始===========:");
                    }

                    @Override
                    public void onFail(String msg) {
                        // The label stays on compress, so the next click retries.
                        Log.d("FormatImg", "=================压缩出现错误===========:" + msg);
                        ToastUtils.showShort("格式转换失败");
                    }

                    // Stores the output path that the save click reads, then flips the button
                    // label so the next click saves instead of compressing again.
                    @Override
                    public void onSuccess(File file) {
                        ToastUtils.showShort("格式转换成功");
                        endSavePath = file.getAbsolutePath();
                        Log.d("FormatImg", "============onSuccess======" + file.getAbsolutePath());
                        Log.d("FormatImg", "=================压缩成功===========:" + String.format("Size : %s", FileUtil.getReadableFileSize(file.length())));
                        saveBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        start_comp_img.setText("开始保存");
                    }
                });
    }

    //将 Uri 指向的内容复制到临时文件
    public static File getTempFile(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        String displayName = FileUtil.getFileName(context, uri);
        String[] fileNames = FileUtil.splitFileName(displayName);
        // splitFileName must return at least two parts: the first becomes part of the temp prefix
        // and the second is used as the suffix. renameFile then gives the file the full display
        // name.
        File file = FileUtil.renameFile(File.createTempFile("tmp" + fileNames[0], fileNames[1]), displayName);
        file.deleteOnExit();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (in != null) {
            copy(in, out);
            in.close();
        }
        if (out != null) {
            out.close();
        }
        return file;
    }

    /**
     * Narrows the byte count to an int. A stream longer than Integer.MAX_VALUE bytes, for example
     * 3,000,000,000, is still fully copied but reported as -1.
     */
    static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    static long copyLarge(InputStream input, OutputStream output) throws IOException {
        return copyLarge(input, output, new byte[DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Reads until read() returns -1, writing exactly the n bytes each read filled, and adds n to a
     * long count. The buffer is reused across reads, and neither stream is closed here.
     */
    static long copyLarge(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        int  n;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Inserts a new MediaStore image row and writes the bitmap into it as JPEG at quality 100,
     * whatever the source format. It returns false after a failure toast if writing throws, and
     * true once the media scan has been requested.
     */
    public static boolean saveToDcim(Bitmap bmp, String title, Context ctx) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, title);
        // Before Android Q, the row gets an absolute DATA path under the app's external files
        // directory with a .JPEG suffix. From Q on, it gets only a relative path under
        // DCIM/PhotoCase.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATA, ctx.getExternalFilesDir("").getAbsolutePath() + "/" + title + ".JPEG");
        } else {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/PhotoCase");
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = ctx.getContentResolver();
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream out = resolver.openOutputStream(insertUri);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Toast.makeText(ctx, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ctx, "保存失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Asks the media scanner to pick up the new entry so galleries show it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(insertUri);
        ctx.sendBroadcast(intent);
        return true;
    }

    /**
     * Copies the compressed file to DCIM/PhotoCase, registers it in the gallery, then deletes the
     * source.
     */
    public void savePhotoFile(String fromFile) {
        // Missing paths and directories are rejected with console output only; the label stays on
        // save, so the user can click again.
        File file = new File(fromFile);
        if (!file.exists()) {
            System.out.println("源文件不存在");
            return;
        }
        if (!file.isFile()) {
            System.out.println("源文件不是文件");
            return;
        }
        try {
            // The target is the public DCIM/PhotoCase folder, created with any missing parents
            // before the copy.
            String toDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/PhotoCase/";
            File toDir = new File(toDirPath);
            if (!toDir.exists()) {
                toDir.mkdirs();
            }
            FileInputStream fis = new FileInputStream(fromFile);
            FileOutputStream fos = new FileOutputStream(toDirPath + file.getName());
            int readnum = 0;
            byte buf[] = new byte[1024];
            // Copies in 1 KB chunks; read() returns -1 at end of stream, which ends the loop
            // because the test is for a positive count.
            while ((readnum = fis.read(buf)) > 0) {
                fos.write(buf, 0, readnum);
            }
            fis.close();
            fos.flush();
            fos.close();
            // Also registers the source file in the media store. This has to happen before the
            // delete below, while the file still exists.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Scans the copied file in DCIM so the gallery lists it under its original compressed
            // name.
            intent.setData(Uri.fromFile(new File(toDirPath + file.getName())));
            sendBroadcast(intent);
            file.delete();
            ToastUtils.showShort("保存成功");
            // Resetting the label returns the button to compressing, so another click starts a new
            // conversion rather than saving the deleted path again.
            start_comp_img.setText("开始压缩");
        } catch (Exception e) {
            // On any I/O error the source file is kept.
            e.printStackTrace();
            ToastUtils.showShort("保存失败");
        }
    }
}
