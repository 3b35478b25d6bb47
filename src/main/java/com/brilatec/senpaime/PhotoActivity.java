/*
 * Final sign-up step: the user picks or shoots a photo, crops it to a 3:4 frame and previews it,
 * then the next button creates the email/password account, writes a default user record, uploads
 * the photo and opens the home screen. The photo path runs add_btn, then the gallery or camera,
 * then onActivityResult, then the cropper under request 203, ending with resize_bitmap shown in
 * largeimage. The sign-up path runs next_btn, createUserWithEmailAndPassword, the record writes,
 * uploadFile, setProfile and finally HomeActivity. picUri carries the chosen image from picker or
 * camera to the cropper and is kept in saved state. The progress HUD from next_btn is dismissed by
 * the auth failure branch, the upload failure handlers and each outcome of setProfile.
 */
package com.brilatec.senpaime;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PhotoActivity extends AppCompatActivity {
    ImageView next_btn;

    /**
     * Request codes for the gallery and camera results; the cropper's result comes back under the
     * literal 203 in onActivityResult.
     */
    static final int TAKE_PHOTO_REQUEST_CODE = 0;
    static final int SELECT_PHOTO_REQUEST_CODE = 1;

    /**
     * Absolute path of the most recent file created for the camera, set by createImageFile.
     */
    String mCurrentPhotoPath;
    /**
     * Image about to be cropped: either the FileProvider Uri the camera writes into or the Uri
     * returned by the gallery pick.
     */
    private Uri picUri;

    Rect rect;

    RoundedImageView largeimage;

    Button back_btn, add_btn;
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * bitmap holds the full cropped image; resize_bitmap is what gets previewed and uploaded, and
     * next_btn refuses to proceed while it is null.
     */
    Bitmap bitmap, resize_bitmap;

    /**
     * Kept as a field, so repeated presses of next reuse the same map; each successful sign-up
     * rewrites every key before it is saved.
     */
    Map<String, Object> map_prams = new HashMap<>();

    Context context;

    private DatabaseReference mFirebaseDatabase;
    private FirebaseAuth mAuth;

    private KProgressHUD hud;

    /**
     * Download Uri of the uploaded photo and its string form, filled only after both the storage
     * upload and the URL lookup succeed.
     */
    Uri image_uri
            = null;
    String image_url1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's picture Uri outlives this process being stopped while the camera is open.
        if (savedInstanceState != null) picUri = savedInstanceState.getParcelable("picUri");
        // Title removal must be requested before setContentView, otherwise requestFeature throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo);

        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();

        // Initialise the cloud storage variables...
        storage = FirebaseStorage.getInstance();
        // Every upload is stored under users/<uid>/ in the default storage bucket; uploadFile adds
        // the uid and file name.
        storageReference = storage.getReference().child("users");

        context = this;

        back_btn = (Button)findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        largeimage = (RoundedImageView) findViewById(R.id.largeimage);
        largeimage.setScaleType(ImageView.ScaleType.FIT_XY);

        add_btn = (Button)findViewById(R.id.btn1);
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The source dialog is offered only when camera, read storage and write storage
                // are all granted; if any is missing, all three are requested together with code 1
                // and no dialog appears on this tap.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String[] pictureDialogItems = {
                            "Choose image from gallery",
                            "Take new photo from camera"};
                    builder.setTitle("Upload Photo")
                            .setItems(pictureDialogItems, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index into pictureDialogItems, so the cases
                                    // must follow the array order: 0 is gallery, 1 is camera.
                                    switch (which) {
                                        case 0:
                                            selectImageFromGallery();
                                            break;
                                        case 1:
                                            takePhotoFromCamera();
                                            break;
                                    }
                                }
                            })
                            .create();
                    builder.show();
                } else {
                    // if permission is not given then request for permission
                    ActivityCompat.requestPermissions(PhotoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                }
            }
        });

        next_btn = (ImageView) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cropped photo no account is created; the check runs before the HUD is
                // shown, so there is nothing to dismiss.
                if (resize_bitmap == null) {
                    Toast.makeText(getApplicationContext(), "Please select your photo.", Toast.LENGTH_SHORT).show();

                    return;
                }

                // show progress
                hud = KProgressHUD.create(PhotoActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .setLabel("Please wait...")
                        .setAnimationSpeed(1)
                        .show();

                // Email and password come from the launching Intent's extras; the account is only
                // created here, once a photo has been chosen.
                mAuth.createUserWithEmailAndPassword(getIntent().getStringExtra("email"), getIntent().getStringExtra("password"))
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // A successful createUserWithEmailAndPassword also signs the
                                    // new user in, so getCurrentUser returns that account.
                                    FirebaseUser currentUser = mAuth.getCurrentUser();

                                    // init singleton
                                    Singleton.getInstance().uid = currentUser.getUid();

                                    // new user record
                                    map_prams.put("uid", currentUser.getUid());
                                    map_prams.put("email", getIntent().getStringExtra("email"));
                                    map_prams.put("first_name", getIntent().getStringExtra("first_name"));
                                    map_prams.put("gender", getIntent().getStringExtra("gender"));
                                    map_prams.put("age", getIntent().getStringExtra("age"));
                                    map_prams.put("last_name", "");
                                    map_prams.put("location", AppData.getInstance().m_location);
                                    map_prams.put("coor_lat", AppData.getInstance().m_coor_lat);
                                    map_prams.put("coor_lng", AppData.getInstance().m_coor_lng);
                                    // Default discovery preferences for a new account: ages 18-60,
                                    // distance 100 and both genders.
                                    map_prams.put("show_age", "18-60");
                                    map_prams.put("show_distance", "100");
                                    map_prams.put("show_gender", "Men and Women");
                                    map_prams.put("isfacebook", "0");
                                    map_prams.put("cosplay", "");
                                    map_prams.put("attending", "");
                                    map_prams.put("watching", "");
                                    map_prams.put("mangas", "");
                                    map_prams.put("about", "");
                                    map_prams.put("isdisabled", false);
                                    map_prams.put("device", "Android");

                                    // setValue replaces the whole users/<uid> node with the map,
                                    // which has no user_pics key; the five empty picture slots are
                                    // written after it so they are added to the new record rather
                                    // than wiped by it.
                                    mFirebaseDatabase.child("users").child(currentUser.getUid()).setValue(map_prams);
                                    mFirebaseDatabase.child("users").child(currentUser.getUid()).child("user_pics").child("0").setValue("");
                                    mFirebaseDatabase.child("users").child(currentUser.getUid()).child("user_pics").child("1").setValue("");
                                    mFirebaseDatabase.child("users").child(currentUser.getUid()).child("user_pics").child("2").setValue("");
                                    mFirebaseDatabase.child("users").child(currentUser.getUid()).child("user_pics").child("3").setValue("");
                                    mFirebaseDatabase.child("users").child(currentUser.getUid()).child("user_pics").child("4").setValue("");

                                    // The chain continues in uploadFile and ends in setProfile,
                                    // which dismisses the HUD.
                                    uploadFile(resize_bitmap);

                                } else {
                                    // If sign in fails, display a message to the user.

                                    // hide progress
                                    hud.dismiss();
                                    Toast.makeText(PhotoActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Reads the new user's record once and, if it exists, stores it as AppData's login user, opens
     * HomeActivity and finishes this screen so back does not return to sign-up.
     */
    private void setProfile() {



        String userid = "";

        // getCurrentUser is null when nobody is signed in; the resulting NullPointerException
        // becomes an empty id, which the next check reports as a network error.
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            userid = user.getUid();
        } catch (NullPointerException ex) {
            userid = "";
        }

        if (userid.length() == 0) {
            // hide progress
            hud.dismiss();

            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            return;
        }

        DatabaseReference mFirebaseDatabase1 = FirebaseDatabase.getInstance().getReference();

        mFirebaseDatabase1.child("users").child(userid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // hide progress
                hud.dismiss();

                // A missing record only dismisses the HUD and leaves the user on this screen
                // without a message.
                if (dataSnapshot.getValue() == null) {
                    return;
                } else {
                    // Firebase maps the snapshot's children onto SenpaiMEUser properties by name.
                    SenpaiMEUser loginUser = dataSnapshot.getValue(SenpaiMEUser.class);

                    AppData.getInstance().setLoginUser(loginUser);

                    Intent it = new Intent(PhotoActivity.this, HomeActivity.class);
                    startActivity(it);

                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // hide progress
                hud.dismiss();

                Toast.makeText(PhotoActivity.this, getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void selectImageFromGallery() {
        // ACTION_PICK with an image MIME type lets the user choose an existing picture; its Uri
        // arrives in onActivityResult as data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);
    }

    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens when no installed app can handle the capture intent.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {

            File photoFile = null;
            try {
                // If the file cannot be created the IOException is dropped, photoFile stays null
                // and the camera is not started.
                photoFile = createImageFile();
            } catch (IOException ex) {}

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes its full-size output to this content Uri instead of returning
                // it in the result Intent, which is why the camera branch of onActivityResult uses
                // picUri and ignores data; the authority string must match the app's declared
                // provider.
                picUri = FileProvider.getUriForFile(this, "com.brilatec.senpaime.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "picUri" key that onCreate reads back.
        outState.putParcelable("picUri", picUri);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = String.valueOf(System.currentTimeMillis());
        // App-specific external Pictures directory, whose files are removed when the app is
        // uninstalled.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The camera and gallery paths open the same cropper with a fixed 1500:2000
                    // ratio, i.e. 3:4, and zero padding, so the starting crop window is as large
                    // as that ratio allows.
                    rect = new Rect(0, 0, 1500, 2000);
                    startActivityForResult(CropImage.activity(picUri)
                                    .setAspectRatio(1500, 2000).setInitialCropWindowPaddingRatio(0).setFixAspectRatio(true).setAutoZoomEnabled(true)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .getIntent(context), 203);
                }
                break;
            case SELECT_PHOTO_REQUEST_CODE:
                if (resultCode == RESULT_OK) {

                    // The gallery's selected content Uri becomes the crop source.
                    picUri = data.getData();

                    rect = new Rect(0, 0, 1500, 2000);
                    startActivityForResult(CropImage.activity(picUri).setAspectRatio(1500, 2000).setCropShape(CropImageView.CropShape.RECTANGLE).setInitialCropWindowPaddingRatio(0).setFixAspectRatio(true).setAutoZoomEnabled(true)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .getIntent(context), 203);

                }
                break;
            case 203:
                // Fetched before the result check but only used when the crop succeeded.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    // Any other exception, such as a missing crop result, leaves the previous
                    // photo and preview as they were.
                    try {
                        Uri resultUri = result.getUri();
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();

                            // Only images larger than 450×600 are scaled, to exactly 450×600: a
                            // 1500×2000 crop becomes 450×600, while a 300×400 crop is kept as is;
                            // since both shapes are 3:4, scaling keeps the proportions roughly
                            // intact.
                            if (width > 450 || height > 600) {
                                resize_bitmap = Bitmap.createScaledBitmap(bitmap, 450, 600, true);
                            } else {
                                resize_bitmap = bitmap;
                            }

                            // The preview shows the same bitmap that next_btn uploads.
                            largeimage.setImageBitmap(resize_bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();

                        }
                    } catch (Exception e) {

                    }
                }
                break;
        }
    }

    /**
     * Uploads the bitmap as PNG, puts its download URL in user_pics slot 0 and clears slots 1-4,
     * then calls setProfile; if the upload or URL lookup fails it still calls setProfile and shows
     * a toast, so sign-up continues without a photo.
     */
    private void uploadFile(Bitmap bm) {
        // Needs a signed-in user; the file name is the current time in whole seconds, e.g.
        // 1700000000.png.
        final StorageReference ref = storageReference.child(mAuth.getCurrentUser().getUid()).child(getCurrentTimeStamp() + ".png");

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);

        ref.putBytes(stream.toByteArray())
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Get a URL to the uploaded content

                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                image_uri = uri;

                                image_url1 = image_uri.toString();

                                FirebaseUser user = mAuth.getCurrentUser();
                                mFirebaseDatabase.child("users").child(user.getUid()).child("user_pics").child("0").setValue(image_url1);
                                mFirebaseDatabase.child("users").child(user.getUid()).child("user_pics").child("1").setValue("");
                                mFirebaseDatabase.child("users").child(user.getUid()).child("user_pics").child("2").setValue("");
                                mFirebaseDatabase.child("users").child(user.getUid()).child("user_pics").child("3").setValue("");
                                mFirebaseDatabase.child("users").child(user.getUid()).child("user_pics").child("4").setValue("");

                                // go to home screen...
                                setProfile();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                hud.dismiss();
                                setProfile();
                                Toast.makeText(PhotoActivity.this, "Photo upload failed. Please try again later.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // hide progress
                        hud.dismiss();

                        // go to Home screen...
                        setProfile();

                        // show error here
                        Toast.makeText(PhotoActivity.this, "Photo upload failed. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Unix time in whole seconds as text: 12,345,678 ms divided by 1000 gives 12345, returned as
     * "12345".
     */
    public String getCurrentTimeStamp(){
        return Long.valueOf(System.currentTimeMillis() / 1000).toString();
    }
}
