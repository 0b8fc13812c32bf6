/*
 * Runs a live camera preview that finds the largest face in each frame and blends a face cropped
 * from a chosen role image over it, using OpenCV. onCreate wires the buttons, loads the LBP face
 * cascade, lists role images from ROLE_DIR, crops the first role's face and attaches the camera.
 * Each frame then goes through onCameraFrame, where detectFace sets faceRects and origRect and
 * processStealer seamless-clones roleMat into that rectangle of mRgba. Picking a role calls
 * changeRole, which rebuilds roleMat and composites under the same lock as the frame callback. The
 * last composited frame is kept in currentMat, which save writes to a numbered JPEG.
 */
package com.elroria.cv.face.stealer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cv.utils.Helper;
import com.cv.utils.ImageManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.photo.Photo;

public class ProcessActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2{

    private static final String TAG = "ProcessActivity";

    private Mat                     mRgba;
    private Mat                     mGray;
    private CameraBridgeViewBase    mOpenCvCameraView;
    private CascadeClassifier			cascadeClassifier;
    /**
     * Holds every detection from the latest frame; processStealer only composites when it is
     * non-empty.
     */
    private Rect[]                      faceRects;
    /**
     * Copy of the last frame in which a role face was pasted; it stays null until then, and save
     * does nothing while it is null.
     */
    private Mat                         currentMat;
    private InterstitialAd      interstitial;

    private ListView listView;
    /**
     * RGBA role image cropped to its fitted face rectangle by prepareRole.
     */
    private Mat roleMat;
    /**
     * Fitted rectangle of the largest camera face; it keeps an earlier frame's value when the
     * current frame has no face.
     */
    private Rect origRect;
    /**
     * Null when the role image has no detectable face; processStealer then skips writing back into
     * the frame.
     */
    private Rect roleRect;
    private String currentRolePath;

    private LinearLayout linearLayout;
    /**
     * Starts at 1 and only ever toggles between 1 and 0.
     */
    private int cameraIndex = 1;

    /**
     * Same toggle as the no-argument overload; the View parameter gives it the signature of an XML
     * onClick handler.
     */
    public void switchCamera(View view){
        try{
            // The index only takes effect when the view reconnects, so it is changed between
            // disableView and enableView.
            mOpenCvCameraView.disableView();
            cameraIndex = cameraIndex == 1 ? 0 : 1;
            mOpenCvCameraView.setCameraIndex(cameraIndex);
            mOpenCvCameraView.enableView();
        }catch(Exception e){
            Log.e(TAG ,Log.getStackTraceString(e)) ;
        }
    }



    /**
     * On success it loads the native sample library and starts the preview; other statuses go to
     * the base class handling.
     */
    private BaseLoaderCallback  mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                    Log.i(TAG, "OpenCV loaded successfully");
                    System.loadLibrary("mixed_sample");
                    mOpenCvCameraView.enableView();
                } break;
                default:
                {
                    super.onManagerConnected(status);
                } break;
            }
        }
    };

    static{

        // initDebug tries the OpenCV library bundled in the APK; either way a native library is
        // loaded when the class is first loaded.
        if (!OpenCVLoader.initDebug())	{
            Log.e(TAG,"<<< ERROR >>> ") ;
            System.loadLibrary("opencv_java3");
        }else{
            Log.e(TAG,"<<<< SUCESS OpenCVLoader >>>>") ;
            System.loadLibrary("mixed_sample");
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the live preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.process_activity);

        // The order matters: initializeCascade must come before prepareRole, which detects with
        // cascadeClassifier, and prepareRoleList sets the currentRolePath that prepareRole reads.
        initialize() ;
        initializeCascade();
        prepareRoleList() ;
        prepareRole();

        // The view is not enabled here; onResume enables it through mLoaderCallback.
        prepareCamera() ;

        prepareAD() ;
    }
    public void initialize(){
        try{
            findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    save() ;
                }
            });


            findViewById(R.id.switch_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        switchCamera() ;
                }
            });

            findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ProcessActivity.this,MainActivity.class) ;
                    startActivity(intent) ;
                    // Finishing releases this activity and its camera instead of leaving it on the
                    // back stack.
                    finish() ;
                }
            });
            findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ProcessActivity.this,GalleryActivity.class) ;
                    startActivity(intent) ;
                    finish() ;
                }
            });
        }catch(Exception e){
            Log.e(TAG ,Log.getStackTraceString(e)) ;
        }
    }
    /**
     * Writes the last composited frame as JPEG, quality 90, and returns its path, or null when
     * there is no frame yet or writing fails. Example: a stored PHOTO_ID of 4 gives ELRORIA5.jpeg.
     */
    public String save(){
        String sFileName = null ;
        try{
            if(currentMat != null){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                int nPhotoId = prefs.getInt("PHOTO_ID", 0) ;
                // The incremented id is only stored after the JPEG is written, so a failed write
                // reuses the same number next time.
                nPhotoId = nPhotoId + 1 ;

                File  mainFolder = new File(Constant.MAIN_DIR);
                if(!mainFolder.exists()){
                    mainFolder.mkdirs() ;
                }

                String sFileDirectory = Constant.MAIN_DIR;
                String sFileFormat = ".jpeg";
                String sFileHeader = "ELRORIA";

                sFileName = sFileDirectory + "/" + (sFileHeader + nPhotoId) + sFileFormat;

                // matToBitmap needs a bitmap of the same size, and ARGB_8888 matches the
                // four-channel RGBA frame held in currentMat.
                Bitmap mutableBitmap = Bitmap.createBitmap(currentMat.width(), currentMat.height(), Bitmap.Config.ARGB_8888) ;
                Utils.matToBitmap(currentMat, mutableBitmap);

                FileOutputStream fos = new FileOutputStream(sFileName);
                mutableBitmap.compress(Bitmap.CompressFormat.JPEG,90, fos);
                mutableBitmap.recycle();

                fos.close();

                SharedPreferences.Editor prefEdit = prefs.edit();
                prefEdit.putInt("PHOTO_ID", nPhotoId);
                // commit writes synchronously, so the new id is stored before the toast.
                prefEdit.commit();

                Toast.makeText(this, "Saved in /sdcard/FACESTEAL", Toast.LENGTH_SHORT).show();
                return sFileName ;
            }
        }catch(Exception e){
            Log.e(TAG ,"save Exception  ", e) ;
        }
        return null ;
    }
    public void switchCamera(){
        try{
            mOpenCvCameraView.disableView();
            cameraIndex = cameraIndex == 1 ? 0 : 1;
            mOpenCvCameraView.setCameraIndex(cameraIndex);
            mOpenCvCameraView.enableView();
        }catch(Exception e){
            Log.e(TAG ,Log.getStackTraceString(e)) ;
        }
    }
    private void initializeCascade(){
        try{
            // CascadeClassifier loads from a file path, so the raw resource is first copied into
            // the app's private cascade directory in 4096-byte chunks.
            InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);
            File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
            File cascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
            FileOutputStream os = new FileOutputStream(cascadeFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            cascadeClassifier = new CascadeClassifier(cascadeFile.getAbsolutePath());
            // empty() is true when the XML could not be loaded; with a null classifier, detectFace
            // and prepareRole throw, log and carry on.
            if (cascadeClassifier.empty()) {
                Log.e(TAG, "Failed to load cascade classifier");
                cascadeClassifier = null;
            } else
                Log.i(TAG, "Loaded cascade classifier from " + cascadeFile.getAbsolutePath());

            cascadeDir.delete();
        }catch(Exception e){
            Log.e(TAG, Log.getStackTraceString(e)) ;
        }
    }
    public void prepareAD(){
        try{
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            mAdView.loadAd(adRequest);

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

            // The interstitial shows itself as soon as it loads.
            interstitial.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded(){
                    super.onAdLoaded() ;
                    interstitial.show();
                }
            });

            AdRequest adRequestInterstitial = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

            interstitial.loadAd(adRequestInterstitial);
        }catch(Exception e){
            Log.e(TAG ,Log.getStackTraceString(e)) ;
        }
    }
    public void prepareCamera()
    {
        try{
            mOpenCvCameraView = findViewById(R.id.cameraView);
            mOpenCvCameraView.setCameraIndex(cameraIndex);
            mOpenCvCameraView.setCvCameraViewListener(this);
        }catch(Exception e){
            Log.e(TAG ,Log.getStackTraceString(e)) ;
        }
    }
    public void prepareRoleList(){
        try{
            // Wired first, so roles can be added while ROLE_DIR is missing or empty.
            findViewById(R.id.roleAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ProcessActivity.this,RoleAddActivity.class) ;
                    startActivity(intent) ;
                }
            });
            // One fifth of the display width, e.g. 1080 px gives 216 px; it sizes the thumbnails
            // and the role panel.
            int nExpectedWidth = Helper.getDisplaySize(this)[0]/5 ;
            final File dir = new File(Constant.ROLE_DIR) ;
            // listFiles returns null when ROLE_DIR is missing, which throws just below and is only
            // logged. An empty directory fails at roles[0], so no adapter is set.
            final File[] roles = dir.listFiles();

            // Kept parallel to roles, so a list position maps straight back to its file in
            // onItemClick.
            Bitmap[] bitmaps = new Bitmap[roles.length] ;
            int nIndex = 0 ;
            for(File role : roles){
                Bitmap bitmap = BitmapFactory.decodeFile(role.getAbsolutePath());
                bitmaps[nIndex] = bitmap ;
                nIndex = nIndex + 1 ;
            }


            // The first listed file is the default role; File.listFiles gives no ordering
            // guarantee.
            currentRolePath = roles[0].getAbsolutePath() ;

            // Find the ListView resource.
            listView = findViewById(R.id.listView);

            RoleListAdapter adapter = new RoleListAdapter(this, bitmaps, nExpectedWidth)  ;
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    changeRole(roles[position].getAbsolutePath()) ;
                }
            });

            linearLayout = findViewById(R.id.roleLayout);
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams() ;
            // Makes the role panel the same one-fifth width as the thumbnails.
            layoutParams.width = nExpectedWidth ;

        }catch(Exception e){
            Log.e(TAG ,Log.getStackTraceString(e)) ;
        }
    }
    /**
     * Reloads the role face from the new path and composites it at once instead of waiting for the
     * next frame. It holds the same lock as onCameraFrame, which the camera thread calls.
     */
    public synchronized void changeRole(String path){
        try{
            currentRolePath = path ;
            // prepareRole must run first so processStealer pastes the new crop; the compositing
            // works on the last frame's mRgba and refreshes currentMat without waiting for a new
            // frame.
            prepareRole();
            processStealer() ;
        }catch(Exception e){
            Log.e(TAG ,Log.getStackTraceString(e)) ;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Checked on every resume; on the bundled path the callback is invoked directly, which
        // loads the native library and enables the view.
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, this, mLoaderCallback);
        } else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // Sized to the preview; four channels for colour, one for grey.
        mRgba = new Mat(height, width, CvType.CV_8UC4);
        mGray = new Mat(height, width, CvType.CV_8UC1);
    }

    @Override
    public void onCameraViewStopped() {
        mRgba.release();
        mGray.release();
    }

    @Override
    public synchronized Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // The frame's own mats replace these fields on every frame.
        mRgba = inputFrame.rgba();
        mGray = inputFrame.gray();

        // detectFace must run first so faceRects and origRect describe this frame before
        // processStealer uses them.
        detectFace() ;
        processStealer() ;
        // The returned Mat is what the preview draws, including the pasted face or the warning
        // text.
        return mRgba; // This function must return
    }

    /**
     * Declared native; calling it before its library is loaded throws UnsatisfiedLinkError.
     */
    public native void FindFeatures(long matAddrGr, long matAddrRgba);

    public Rect[] detectFace(){
        try{
            MatOfRect faces = new MatOfRect();
            // Runs the cascade with default parameters on the grey frame.
            cascadeClassifier.detectMultiScale(mGray, faces);
            faceRects = faces.toArray();
            if(faceRects.length > 0){
                // Only the biggest detection is used, then fitted by getFitRect.
                Rect rect = ImageManager.getBiggestRect(faceRects) ;
                origRect = ImageManager.getFitRect(rect) ;
            }else{
                // origRect is left unchanged, and the message is drawn in green (RGBA order) at x
                // 50, y 100.
                Imgproc.putText(mRgba, "Sorry. Could not detect the face ...",
                        new Point(50, 100), Imgproc.FONT_HERSHEY_PLAIN, 1,
                        new Scalar(0, 255, 0));
            }
            return faceRects ;
        }catch(Exception e){
            Log.e(TAG, Log.getStackTraceString(e)) ;
        }
        return null ;
    }

    public void prepareRole(){
        try{
            Log.e(TAG, "prepareRole : " + currentRolePath) ;
            Bitmap replaceBitmap = ImageManager.getBitmapFromSDCard(currentRolePath);

            roleMat = new Mat() ;
            Mat replaceGrayMat = new Mat() ;
            // bitmapToMat yields a four-channel RGBA Mat.
            Utils.bitmapToMat(replaceBitmap, roleMat);
            Imgproc.cvtColor(roleMat, replaceGrayMat, Imgproc.COLOR_BGRA2GRAY);
            MatOfRect stealerFaces = new MatOfRect();
            // The same cascade finds the face in the role image, so role and camera crops are
            // chosen the same way.
            cascadeClassifier.detectMultiScale(replaceGrayMat, stealerFaces);

            Rect[] roleRectarray = stealerFaces.toArray();
            // If no face is found in the role image, roleRect is cleared, submat throws and the
            // exception is only logged; processStealer then leaves the camera face as it is.
            if(roleRectarray.length > 0){
                Rect rect = ImageManager.getBiggestRect(roleRectarray) ;
                roleRect = ImageManager.getRoleFitRect(rect) ;
            }else{
                roleRect = null ;
            }
            // Narrows roleMat to the fitted face region, so only the face is blended.
            roleMat = roleMat.submat(roleRect);
        }catch(Exception e){
            Log.e(TAG, Log.getStackTraceString(e)) ;
        }
    }


    public void processStealer(){
        try{
            if(faceRects != null && faceRects.length > 0){
                // A region view sharing pixels with mRgba.
                final Mat submat = mRgba.submat(origRect) ;

                // seamlessClone needs three-channel images. Converting in place to a different
                // channel count reallocates submat, so from here on it is a separate copy and
                // mRgba is untouched until copyTo.
                Imgproc.cvtColor(submat, submat, Imgproc.COLOR_RGBA2RGB);
                if(roleMat.empty() == false){
                    Log.e(TAG, "<<<<<<<<<STEALER FACE DETECTED >>>>>>>>>>>") ;

                    Mat mat = roleMat.clone() ;

                    Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2RGB);

                    // Matches the role crop to the camera face size, so source and destination
                    // line up pixel for pixel.
                    Imgproc.resize(mat , mat,submat.size()) ;

                    // Mask covering the whole role image
                    final Mat mask = Mat.ones(mat.rows(), mat.cols(), mat.type());
                    // Mat.ones sets only the first channel to 1, so the loop writes 255 into all
                    // three channels of every pixel, marking the whole role image as the source
                    // region.
                    for (int i=0;i< mask.rows();i++){
                        for (int j=0;j<mask.cols();j++){
                            mask.put(i, j,255,255,255);
                        }
                    }

                    Mat output = new Mat(mat.width(), mat.height(), mat.type());
                    // The centre uses integer division, e.g. a 201x240 crop gives (100, 120);
                    // since mat and submat are the same size, the clone covers the whole face
                    // region.
                    Point center = new Point(mat.width() / 2 , mat.height() / 2  );
                    // NORMAL_CLONE blends the role image's gradients into the camera face, giving
                    // a three-channel result.
                    Photo.seamlessClone(mat, submat, mask,center, output, Photo.NORMAL_CLONE);


                    mat = output.clone() ;

                    // When the role had no face, the frame is left as captured and currentMat is
                    // not updated.
                    if(roleRect != null){
                        // A fresh region view is needed because the earlier submat was detached by
                        // the in-place conversion.
                        final Mat copySubmat = mRgba.submat(origRect) ;
                        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2RGBA);
                        // The sizes already match; the resize keeps copyTo from reallocating
                        // instead of writing through the view.
                        Imgproc.resize(mat , mat,copySubmat.size()) ;
                        // Writes the blended face into mRgba through the region view.
                        mat.copyTo(copySubmat);
                        // The clone keeps the saved image from being overwritten by later frames.
                        currentMat = mRgba.clone() ;
                    }
                }else{
                    Log.e(TAG, "<<<<<<<<<STEALER FACE NOT DETECTED >>>>>>>>>>>") ;
                }
            }
        }catch(Exception e){
            Log.e(TAG, Log.getStackTraceString(e)) ;
        }
    }

}
