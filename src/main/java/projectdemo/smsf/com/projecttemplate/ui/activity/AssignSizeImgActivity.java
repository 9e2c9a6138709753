/*
 * Lets the user pick one image, type a target width and height, choose one of four output formats,
 * compress the image into the app's photo directory and then copy the result into the
 * DCIM/PhotoCase gallery folder. Tapping the picker row calls callUpSelecter, and the result comes
 * back through onActivityResult to getImageResult, which stores filePath and the original size.
 * The start button runs compress, whose onSuccess callback stores endSavePath, and the next tap on
 * the same button runs savePhotoFile. State passes between these steps through filePath,
 * selectComIndex, endSavePath and the button's own text. The static helpers getTempFile, copy,
 * copyLarge and saveToDcim take everything they use as parameters and touch no instance field.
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
import android.widget.EditText;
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
 * 指定大小压缩
 */
public class AssignSizeImgActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Size of the buffer that the two-argument copyLarge allocates for each call.
     */
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * Value InputStream.read returns at end of stream; the copyLarge loop stops when it sees it.
     */
    private static final int EOF = -1;

    private ImageView iv_back;
    private TextView toolbar_title;

    private TextView img_formt_text_1;
    private TextView img_formt_text_2;
    private TextView img_formt_text_3;
    private TextView img_formt_text_4;
    private Button start_comp_img;

    private int selectIndex = 1;
    /**
     * Which format button is chosen, 1 to 4; compress maps it to a Bitmap.CompressFormat, and it
     * starts at 1 so a compression without any format tap uses the mapping for 1.
     */
    private int selectComIndex = 1;
    private ImageView select_img;
    private RelativeLayout select_img_menu;
    private TextView image_filedata;

    private EditText img_widgt;
    private EditText img_height;

    private TextView img_default_ssing;
    //选择图片地址
    private String filePath;
    //图片宽高
    private int imgWidgt;
    private int imgHeight;

    //选择图片启动code
    public static final int REQ_CODE = 3;
    private int selectNumber = 100;

    //原始文件的file类型
    private File oldFile;
    /**
     * Set only in onSuccess of the compression listener and read only by the save branch of
     * onClick.
     */
    private String endSavePath;//压缩后的图片的普通地址

    @Override
    public int getLayoutId() {
        return R.layout.activity_assingsizeimg;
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
        img_widgt = findViewById(R.id.img_widgt);
        img_height = findViewById(R.id.img_height);

        img_default_ssing = findViewById(R.id.img_default_ssing);


    }

    @Override
    protected void initData() {
        iv_back.setVisibility(View.VISIBLE);
        toolbar_title.setText("指定尺寸");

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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.select_img_menu:

                callUpSelecter();

                break;

            // Each of the four format cases records its index and paints itself with
            // vip_bg_background while resetting the other three to vip_bgwhite_background, so
            // exactly one button looks selected after any tap.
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

            case R.id.start_comp_img:
                // The button text doubles as the screen's state. onSuccess sets it to "开始保存", so
                // after a successful compression the next click saves instead of compressing
                // again, until the save or a new pick sets it back. This literal must match the one
                // set in onSuccess.
                if (start_comp_img.getText().toString().equals("开始保存")) {
                    // endSavePath stays null until a compression has succeeded, so this guards a
                    // save with nothing to save.
                    if (TextUtils.isEmpty(endSavePath)) {
                        ToastUtils.showShort("保存出现问题了,请重新再试");
                        return;
                    }
                    savePhotoFile(endSavePath);
                    return;
                }
                // compress does its own checks for a missing image and for bad width or height
                // text.
                compress();
                break;
        }

    }

    /**
     * 调起图片浏览器
     */
    private void callUpSelecter() {
        // Limits the picker to a single still image without camera or video; the choice returns to
        // onActivityResult under REQ_CODE.
        ImagePicker.getInstance().setTitle("选择图片")
                .showCamera(false)
                .showImage(true)
                .showVideo(false)
                .setSingleType(true)
                .setMaxCount(1)
                .setImageLoader(new GlideLoader())
                .start(AssignSizeImgActivity.this, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes and cancelled picks are ignored without a message.
        if ((requestCode == REQ_CODE) && (resultCode == RESULT_OK)) {
            if (data == null) {
                ToastUtils.showShort("打开失败");
                return;
            }

            getImageResult(data);
        }
    }

    /**
     * 处理回调 图片路径
     */
    public void getImageResult(Intent data) {
        if (data == null) return;
        //选中的图片
        List<String> paths = data.getStringArrayListExtra("selectItems");
        if (paths != null && paths.size() > 0) {
            // Only the first selection is used, because the picker is limited to one image.
            // The image is fully decoded here only to read its width and height. These become the
            // 1～N hints for the size fields. A file that cannot be decoded keeps the earlier
            // selection.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(paths.get(0)).getAbsolutePath());
            if (bitmap == null) {
                ToastUtils.showShort("打开失败");
                return;
            }
            filePath = paths.get(0);
            imgWidgt = bitmap.getWidth();
            imgHeight = bitmap.getHeight();
            img_widgt.setHint("1～" + imgWidgt);
            img_height.setHint("1～" + imgHeight);

            // Shows the original size, for example "原图1920*1080" for a 1920 by 1080 image.
            img_default_ssing.setText("原图" + imgWidgt + "*" + imgHeight);

            Log.d("mrs", "==========原图宽===========" + bitmap.getWidth());
            Log.d("mrs", "==========原图高===========" + bitmap.getHeight());

            Glide.with(this).load(paths.get(0)).into(select_img);
            // Puts the button back into compress mode, so a new pick after an earlier compression
            // compresses the new image rather than saving the old result.
            start_comp_img.setText("开始压缩");
        }

    }


    /**
     * Static, so this value is shared by every instance; compress sets it just before handing it
     * to the builder.
     */
    private static Bitmap.CompressFormat compressFormat;
    private static int quality;

    //指定宽高压缩
    public void compress() {
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showShort("请先选择需要压缩的图片");
            return;
        }

        // Indices 1 and 2 give PNG, 3 gives JPEG and 4 gives WEBP; any other value would keep
        // whatever format the field last held.
        if (selectComIndex == 1) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if (selectComIndex == 2) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if (selectComIndex == 3) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        } else if (selectComIndex == 4) {
            compressFormat = Bitmap.CompressFormat.WEBP;
        }

        // Output name is the current time in milliseconds followed by "compress", giving a new
        // file for each call made in a different millisecond.
        String fileName = System.currentTimeMillis() + "compress";
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        String widgt = img_widgt.getText().toString();
        String height = img_height.getText().toString();

        if (TextUtils.isEmpty(widgt)) {
            ToastUtils.showShort("图片宽度值为1～" + imgWidgt);
            return;
        }
        if (TextUtils.isEmpty(height)) {
            ToastUtils.showShort("图片高度值为1～" + imgHeight);
            return;
        }
        // Text that is not a whole number within int range gets the same hint as empty text.
        int newWidgt;
        int newheight;
        try {
            // Only the number format is checked here; values such as "0" or "-5" parse and go on
            // to the builder as they are.
            newWidgt = Integer.valueOf(widgt);
        } catch (NumberFormatException e) {
            ToastUtils.showShort("图片宽度值为1～" + imgWidgt);
            return;
        }
        try {
            newheight = Integer.valueOf(height);
        } catch (NumberFormatException e) {
            ToastUtils.showShort("图片高度值为1～" + imgHeight);
            return;
        }


        // Uses the typed width and height as maximums, fixed quality 60 and resolution not kept,
        // and writes into FileUtil.getPhotoFileDir(); the result is reported only through the
        // listener below.
        CompressTools.newBuilder(this)
                .setMaxWidth(newWidgt)
                .setMaxHeight(newheight)
                .setQuality(60)
                .setBitmapFormat(compressFormat)
                .setKeepResolution(false)
                .setFileName(fileName)
                .setDestinationDirectoryPath(FileUtil.getPhotoFileDir().getAbsolutePath())
                .build()
                .compressToFile(filePath, new CompressTools.OnCompressListener<File>() {
                    @Override
                    public void onStart() {
                        Log.d("mrs", "=================开始===========:");
                    }

                    @Override
                    public void onFail(String error) {
                        // endSavePath and the button text stay as they were.
                        Log.d("mrs", "=================压缩出现错误===========:" + error);
                        ToastUtils.showShort("压缩失败");
                    }

                    @Override
                    public void onSuccess(File file) {
                        ToastUtils.showShort("压缩成功");
                        Log.d("mrs", "=================压缩成功===========:" + String.format("Size : %s", FileUtil.getReadableFileSize(file.length())));
                        // Stores the compressed file's path and switches the button to save mode,
                        // which the onClick branch relies on.
                        endSavePath = file.getAbsolutePath();
                        start_comp_img.setText("开始保存");
                    }

                });


    }


    /**
     * Copies the content behind a Uri into a temp file. It creates the file with the two parts
     * from FileUtil.splitFileName as prefix and suffix, renames it to the Uri's original name and
     * marks it for deletion on exit before copying the bytes into it.
     */
    public static File getTempFile(Context context, Uri uri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        String originalName = FileUtil.getFileName(context, uri);
        String[] names = FileUtil.splitFileName(originalName);
        File file = File.createTempFile("tmp" + names[0], names[1]);
        file = FileUtil.renameFile(file, originalName);
        file.deleteOnExit();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the resolver gives no stream, the copy is skipped and the empty temp file is still
        // returned.
        if (is != null) {
            copy(is, os);
            is.close();
        }
        if (os != null) {
            os.close();
        }
        return file;
    }


    /**
     * Returns the byte count from copyLarge as an int.
     */
    static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // A copy longer than Integer.MAX_VALUE cannot fit the int result, so -1 is returned even
        // though every byte was written.
        if (count > Integer.MAX_VALUE) {
            return -1;
        } else {
            return (int) count;
        }
    }

    /**
     * Allocates a fresh DEFAULT_BUFFER_SIZE buffer for each call and delegates to the
     * three-argument overload.
     */
    static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        return copyLarge(input, output, buffer);
    }

    /**
     * Writes only the n bytes each read returned, since a read may fill just part of the buffer. A
     * 10000-byte stream goes through as 4096, 4096 and 1808 bytes and returns 10000, and the long
     * count stays right past 2 GB.
     */
    static long copyLarge(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0L;
        int n;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }


    //android10的保存到相册方法
    public static boolean saveToDcim(Bitmap bitmap, String name, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DESCRIPTION, name);
        // From Android 10 the row is placed by RELATIVE_PATH under DCIM/PhotoCase; before that an
        // explicit DATA path in the app's external files dir with a ".JPEG" ending is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + "PhotoCase");
        } else {
            values.put(MediaStore.Images.Media.DATA, context.getExternalFilesDir("").getAbsolutePath() + "/" + name + ".JPEG");
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        final Uri insertUri = resolver.insert(external, values);
        try {
            OutputStream out = resolver.openOutputStream(insertUri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();


            // Any exception while opening, compressing or closing the stream ends here, and the
            // scan broadcast is skipped.
            return false;
        }

        // The scan request is sent with the content Uri that the insert returned.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(insertUri);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * 保存压缩后的图片到文件，并刷新到相册
     *
     * @param sourcePath 源文件路径
     */
    public void savePhotoFile(String sourcePath) {
        File sourceFile = new File(sourcePath);
        // A missing path or a directory ends the save with only a console message, so the button
        // stays in save mode.
        if (!sourceFile.exists()) {
            System.out.println("源文件不存在");
            return;
        }
        if (!sourceFile.isFile()) {
            System.out.println("源文件不是文件");
            return;
        }
        try {
            // The copy goes to DCIM/PhotoCase, the gallery folder that saveToDcim also uses.
            String saveDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/PhotoCase/";
            File saveDir = new File(saveDirPath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            FileInputStream fileInputStream = new FileInputStream(sourcePath);
            // The target keeps the source file's name, so a file of the same name already in
            // PhotoCase is overwritten.
            FileOutputStream fileOutputStream = new FileOutputStream(saveDirPath + sourceFile.getName());
            byte[] b = new byte[1024];

            int temp = 0;
            // Copies in 1024-byte chunks until read returns no more bytes.
            while ((temp = fileInputStream.read(b)) > 0) {
                fileOutputStream.write(b, 0, temp);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            //刷新到相册
            MediaStore.Images.Media.insertImage(this.getContentResolver(), sourceFile.getAbsolutePath(), sourceFile.getName(), null);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan request names the copied file through a file Uri, not the source.
            Uri uri = Uri.fromFile(new File(saveDirPath + sourceFile.getName()));
            intent.setData(uri);
            this.sendBroadcast(intent);
            // After this endSavePath names a deleted file; switching the button back on the next
            // line makes the following tap compress again instead of saving that path.
            sourceFile.delete();//删掉源文件，也可以不删
            ToastUtils.showShort("保存成功");
            start_comp_img.setText("开始压缩");

        } catch (Exception e) {
            // Any failure during the copy leaves the button in save mode, so the user can tap
            // again to retry.
            e.printStackTrace();
            ToastUtils.showShort("保存失败");
        }
    }


}
