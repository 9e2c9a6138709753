/*
 * Lets the user pick one image, compress it at a chosen quality and format, and copy the result
 * into the public DCIM/PhotoCase folder. Picking goes through ImagePicker with REQ_CODE.
 * onActivityResult hands the returned path to getImageResult, which stores filePath and shows the
 * file size. The start button is a two-state control: its text decides whether a click runs
 * compress or savePhotoFile, and compress's success callback stores endSavePath and switches the
 * text. selectIndex and selectComIndex are set by the option taps in onClick and read only when
 * compress runs; static helpers for copying streams and writing a bitmap through MediaStore sit
 * alongside.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
 * Serves as the click listener for every view that initListener registers, so onClick dispatches
 * all taps on view id.
 */
public class CompressImgActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to ImagePicker.start and matched in onActivityResult; results carrying
     * any other code are ignored.
     */
    public static final int REQ_CODE = 3;
    private ImageView iv_back;
    private TextView toolbar_title;
    private TextView img_text_1, img_text_2, img_text_3, img_text_4;
    private TextView img_formt_text_1, img_formt_text_2, img_formt_text_3, img_formt_text_4;
    private Button start_comp_img;
    private ImageView select_img;
    private RelativeLayout select_img_menu;
    private TextView image_filedata;
    /**
     * compressFormat and quality are static, so all instances share them; compress overwrites both
     * before the builder reads them.
     */
    private static Bitmap.CompressFormat compressFormat;
    private static int quality;
    /**
     * Absolute path of the last compressed file, set in onSuccess; it stays null until a
     * compression succeeds, which onClick checks before saving.
     */
    private String endSavePath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_compressimg;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        toolbar_title = findViewById(R.id.toolbar_title);

        img_text_1 = findViewById(R.id.img_text_1);
        img_text_2 = findViewById(R.id.img_text_2);
        img_text_3 = findViewById(R.id.img_text_3);
        img_text_4 = findViewById(R.id.img_text_4);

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
        toolbar_title.setText("图片压缩");
    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        img_text_1.setOnClickListener(this);
        img_text_2.setOnClickListener(this);
        img_text_3.setOnClickListener(this);
        img_text_4.setOnClickListener(this);

        img_formt_text_1.setOnClickListener(this);
        img_formt_text_2.setOnClickListener(this);
        img_formt_text_3.setOnClickListener(this);
        img_formt_text_4.setOnClickListener(this);

        start_comp_img.setOnClickListener(this);
        select_img_menu.setOnClickListener(this);
    }

    /**
     * 点击事件
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // The two groups of four text views act as radio groups: the tapped view gets the
        // highlighted background and the other three get the white one, while the index field
        // records the choice.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.start_comp_img:
                // The button text holds the state: onSuccess sets it to the save label, and
                // getImageResult and savePhotoFile set it back. The check compares literal text,
                // so a changed label must be changed in every place that sets or tests it.
                if (start_comp_img.getText().toString().equals("开始保存")) {
                    // Guards the case where the save label shows but no compressed path was
                    // stored.
                    if (TextUtils.isEmpty(endSavePath)) {
                        ToastUtils.showShort("保存出现问题了,请重新再试");
                        return;
                    }
                    savePhotoFile(endSavePath);
                } else {
                    compress();
                }
                break;
            case R.id.select_img_menu:
                callUpSelecter();
                break;
            case R.id.img_text_1:
                // selectIndex 1 to 4 picks the quality that compress maps it to.
                selectIndex = 1;
                img_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                break;
            case R.id.img_text_2:
                selectIndex = 2;
                img_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                break;
            case R.id.img_text_3:
                selectIndex = 3;
                img_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                break;
            case R.id.img_text_4:
                selectIndex = 4;
                img_text_4.setBackground(getResources().getDrawable(R.drawable.vip_bg_background));
                img_text_2.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_text_3.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                img_text_1.setBackground(getResources().getDrawable(R.drawable.vip_bgwhite_background));
                break;
            case R.id.img_formt_text_1:
                // selectComIndex 1 to 4 picks the output format that compress maps it to.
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
            default:
                break;
        }
    }

    /**
     * Opens the picker for a single image with no camera and no video; the result comes back to
     * onActivityResult under REQ_CODE.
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
     * Path of the picked image; null until a pick returns, and compress refuses to run while it is
     * empty.
     */
    private String filePath;
    private File oldFile;
    /**
     * Both indexes start at 1, so compressing without any option taps uses quality 30 and PNG.
     */
    private int selectIndex = 1; //选择压缩率
    private int selectComIndex = 1;//选择压缩格式

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from this picker is handled; a cancelled pick leaves filePath
        // and the button text unchanged.
        if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
            if (null == data) {
                ToastUtils.showShort("打开失败");
                return;
            }
            getImageResult(data);
        }
    }

    /**
     * Reads the "selectItems" list and uses only its first entry, since the picker allows one
     * image. A missing or empty list leaves all state untouched. File.length gives 0 for a path
     * that does not exist, so the size label then shows zero.
     */
    public void getImageResult(Intent data) {
        if (null == data) {
            return;
        }
        List<String> imagePaths = data.getStringArrayListExtra("selectItems");
        if (imagePaths != null && imagePaths.size() > 0) {
            filePath = imagePaths.get(0);
            File file = new File(filePath);
            image_filedata.setText("图片大小:" + FileUtil.getReadableFileSize(file.length()));
            Glide.with(this).load(imagePaths.get(0)).into(select_img);
            // A new image has no result yet, so the button goes back to compressing.
            start_comp_img.setText("开始压缩");
        }
    }

    public void compress() {
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showShort("请先选择需要压缩的图片");
            return;
        }
        // Quality mapping: 1 gives 30, 2 gives 50, 3 gives 80 and 4 gives 100; any other index
        // keeps the previous static value.
        if (selectIndex == 1) {
            quality = 30;
        } else if (selectIndex == 2) {
            quality = 50;
        } else if (selectIndex == 3) {
            quality = 80;
        } else if (selectIndex == 4) {
            quality = 100;
        }

        // Format mapping: 1 and 2 both give PNG, 3 gives JPEG and 4 gives WEBP; any other index
        // keeps the previous value.
        if (selectComIndex == 1) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if (selectComIndex == 2) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if (selectComIndex == 3) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        } else if (selectComIndex == 4) {
            compressFormat = Bitmap.CompressFormat.WEBP;
        }

        // The name comes from the current time in milliseconds, so compressions started in
        // different milliseconds get distinct names.
        String fileName = System.currentTimeMillis() + "compress";
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The output goes into FileUtil.getPhotoFileDir(), and the outcome reaches the listener
        // below, not a return value.
        CompressTools.newBuilder(this)
                .setQuality(quality)  //压缩质量
                .setBitmapFormat(compressFormat)//压缩图片格式
                .setKeepResolution(false)    //不保持图片分辨率
                .setFileName(fileName)//图片名称
                .setDestinationDirectoryPath(FileUtil.getPhotoFileDir().getAbsolutePath())//图片保存的目录路径
                .build()  //参数设置后build，生成压缩对象
                .compressToFile(filePath, new CompressTools.OnCompressListener<File>() {
                    @Override
                    public void onStart() {
                        Log.d("mrs", "=================开始===========:");
                    }

                    @Override
                    public void onFail(String msg) {
                        Log.d("mrs", "=================压缩出现错误===========:" + msg);
                        ToastUtils.showShort("压缩失败");
                    }

                    @Override
                    public void onSuccess(File result) {
                        Log.d("mrs", "=================压缩成功===========:" + String.format("Size : %s", FileUtil.getReadableFileSize(result.length())));
                        endSavePath = result.getAbsolutePath();
                        image_filedata.setText("图片大小:" + FileUtil.getReadableFileSize(result.length()));
                        start_comp_img.setText("开始保存");
                    }
                });
    }

    /**
     * InputStream.read returns -1 at end of stream; the copy loop stops on it.
     */
    private static final int EOF = -1;
    /**
     * Buffer of 4096 bytes used by copyLarge when the caller gives none.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Copies the content behind uri into a temporary file named after the uri's file name and
     * returns that file. The caller gets the renamed file.
     */
    public static File getTempFile(Context context, Uri uri) throws IOException {
        FileOutputStream outputStream = null;
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        String fileName = FileUtil.getFileName(context, uri);
        String[] splitName = FileUtil.splitFileName(fileName);

        // File.createTempFile needs a prefix of at least three characters, so "tmp" leads the
        // base name splitName[0]; splitName[1] is the suffix. The file is renamed just below.
        File file = File.createTempFile("tmp" + splitName[0], splitName[1]);
        // The rename gives the temp file the original name, and deleteOnExit marks that renamed
        // file for deletion when the VM exits.
        file = FileUtil.renameFile(file, fileName);
        file.deleteOnExit();

        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The input is closed here only when it opened; the output is closed separately below.
        if (inputStream != null) {
            copy(inputStream, outputStream);
            inputStream.close();
        }
        if (outputStream != null) {
            outputStream.close();
        }
        return file;
    }

    /**
     * Returns the byte count as an int, or -1 when more than Integer.MAX_VALUE bytes were copied;
     * for example, 3 GB gives -1, though every byte was still copied.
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
     * Reads into buffer until read returns -1, writing each chunk and adding up its length in a
     * long. Neither stream is closed here, so closing is the caller's job.
     */
    static long copyLarge(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Inserts a MediaStore image row and writes the bitmap into it as JPEG at quality 100. It
     * returns false when writing throws and true after the scan broadcast.
     */
    public static boolean saveToDcim(Bitmap bitmap, String filename, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, filename);
        // On Android Q and later the file is placed through RELATIVE_PATH under DCIM/PhotoCase.
        // Earlier versions set the DATA column to a path in the app's external files dir, with the
        // name plus ".JPEG".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/PhotoCase");
        } else {
            values.put(MediaStore.MediaColumns.DATA, context.getExternalFilesDir("").getAbsolutePath() + "/" + filename + ".JPEG");
        }
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri insertUri = context.getContentResolver().insert(external, values);
        try {
            OutputStream os = context.getContentResolver().openOutputStream(insertUri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The scan broadcast is sent only after a successful write, since the failure path returns
        // before it.
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(insertUri);
        context.sendBroadcast(scannerIntent);
        return true;
    }

    /**
     * 复制单个文件
     */

    public void savePhotoFile(String oldPath) {
        // Both checks print to standard output and return without a toast, and the button keeps
        // the save label.
        File originalFile = new File(oldPath);
        if (!originalFile.exists()) {
            System.out.println("源文件不存在");
            return;
        }
        if (!originalFile.isFile()) {
            System.out.println("源文件不是文件");
            return;
        }
        try {
            // The copy goes to DCIM/PhotoCase, the gallery folder that saveToDcim also uses.
            String outPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/PhotoCase/";
            File outDir = new File(outPath);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            FileInputStream fileInputStream = new FileInputStream(oldPath);
            // The copy keeps the source file name, so a file of the same name already in the
            // folder is overwritten.
            FileOutputStream fileOutputStream = new FileOutputStream(outPath + originalFile.getName());
            byte[] buffer = new byte[1024];
            int byteRead = 0;
            // Copies in 1024-byte chunks until read returns -1.
            while ((byteRead = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            // Builds a MediaStore image from the source file, which must still exist at this
            // point, so this call has to stay before the delete below.
            MediaStore.Images.Media.insertImage(getContentResolver(), originalFile.getAbsolutePath(), originalFile.getName(), null);
            Intent scannerIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Scans the copied file in DCIM/PhotoCase so the gallery can list it.
            Uri fileUri = Uri.fromFile(new File(outPath + originalFile.getName()));
            scannerIntent.setData(fileUri);
            CompressImgActivity.this.sendBroadcast(scannerIntent);
            // Removes the compressed source after copying, so endSavePath now points at a missing
            // file. The button is reset at once, so the next click compresses again and sets a new
            // endSavePath.
            originalFile.delete();
            ToastUtils.showShort("保存成功");
            start_comp_img.setText("开始压缩");
        } catch (Exception e) {
            // Any I/O error shows the failure toast and keeps the save label, so the user can
            // retry. If the error comes before the delete, the source file stays in place.
            e.printStackTrace();
            ToastUtils.showShort("保存失败");
        }
    }
}
