/*
 * Lets the logged-in user edit eight profile text fields and five profile photos, writing changes
 * to Firebase Realtime Database and Storage and copying them into the user object held by AppData.
 * onCreateView fills a ListView with one label and value row per field, binds five photo buttons
 * and loads the current photos; slot 0 is the large image and slots 1 to 4 are the small ones,
 * which switch between an add and a delete button. Adding a photo goes from the gallery or camera
 * back through onActivityResult into a crop activity, then back through onActivityResult again to
 * uploadFile, which stores a PNG and writes its download URL to users/<uid>/user_pics/<slot>.
 * select_image carries the chosen slot across these activity round trips and is saved with picUri
 * in the instance state. Saving reads each row's EditText through getViewByPosition, updates the
 * user node, and on success copies the values into the AppData user and finishes the activity.
 */
package com.brilatec.senpaime;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditinfoFragment extends Fragment {
    /**
     * Takes no arguments; every value the screen shows is read from AppData when the view is
     * created.
     */
    public static EditinfoFragment newInstance() {
        EditinfoFragment fragment = new EditinfoFragment();
        return fragment;
    }

    public static final String mypreference = "imgdata";

    private Button editinfo_backbtn, editinfo_savebtn, btn1, btn2, btn3, btn4, btn5;
    private ListView listview;
    private EditInfoEditAdapter editinfoAdapter;
    private List<Editinfodata> editinfolist;
    private CropImageView cropImageView;
    private ImageView largeimage, small_image1, small_image2, small_image3, small_image4;
    private ImageView crop_image;
    /**
     * Request codes for startActivityForResult; SELECT_PHOTO_REQUEST_CODE is also passed when
     * asking for permissions. The crop result comes back under the crop library's own code in a
     * separate switch, so these values must differ from it or one result would run two branches.
     */
    static final int TAKE_PHOTO_REQUEST_CODE = 0;
    static final int SELECT_PHOTO_REQUEST_CODE = 1;

    int crop_width;
    int crop_height;
    /**
     * Uri of the image to be cropped: the FileProvider Uri the camera writes to, or the Uri the
     * gallery returns.
     */
    private Uri picUri;
    final int PIC_CROP = 2;

    public String TAG = "EditingFragment";
    Context context;
    /**
     * Download URL of the most recent upload, set in the uploadFile callback before it is applied
     * to a slot.
     */
    Uri image_uri = null;
    SharedPreferences sharedpreferences;

    //Firebase
    FirebaseStorage storage;
    StorageReference storageReference;
    FirebaseAuth auth;
    DatabaseReference userRef, playersRef;
    /**
     * Download URL, or "" after a delete, for slots 0 to 4 in order, so image_url1 belongs to the
     * large image and image_url5 to small_image4.
     */
    String image_url1, image_url2, image_url3, image_url4, image_url5;
    String mCurrentPhotoPath;
    /**
     * After a delete or an upload this field points at the AppData user's pics list, which is
     * changed in place and then handed back; onCreateView and reloadImage use local lists of the
     * same name instead.
     */
    List<String> user_pics = new ArrayList<>();

    Handler handler = new Handler();
    HashMap<String , Object> result = new HashMap<>();
    /**
     * select_image is the slot, 0 to 4, that the next upload fills; remove_image is the slot, 1 to
     * 4, that deleteImage clears. Both are set when a button is tapped, before any dialog opens,
     * so the dialog callbacks act on the last button tapped.
     */
    int select_image, remove_image;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editinfo, container, false);
        ButterKnife.bind(this, view);
        // The camera's picture Uri and slot outlive this process being stopped while the camera is
        // open.
        if (savedInstanceState != null) {
            picUri = savedInstanceState.getParcelable("picUri");
            select_image = savedInstanceState.getInt("select_image");
        }
        // Kept for permission checks, dialogs, Glide and toasts, including those run later from
        // Firebase callbacks.
        context = view.getContext();

        // Expects AppData to hold the logged-in user with at least five pics entries, since
        // indices 1 to 4 are read below and 0 to 4 in reloadImage.
        SenpaiMEUser user = AppData.getInstance().getLoginUser();

        editinfo_backbtn = (Button)view. findViewById(R.id.editinfo_back_button);
        editinfo_backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving; text typed so far is dropped, but photo uploads and
                // deletes already done stay, as they are written when each one completes.
                getActivity().finish();
            }
        });

        editinfo_savebtn =(Button) view.findViewById(R.id.editinfo_savebtn);
        editinfo_savebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes only the text fields; photos are not part of this save.
                setProfileToFirebase();
            }
        });

        listview = (ListView) view.findViewById(R.id.editinfolist);
        btn1 = (Button) view.findViewById(R.id.btn1);
        btn2 = (Button) view.findViewById(R.id.btn2);
        btn3 = (Button) view.findViewById(R.id.btn3);
        btn4 = (Button) view.findViewById(R.id.btn4);
        btn5 = (Button) view.findViewById(R.id.btn5);

        // A non-empty entry means the slot holds a photo, so its button shows the delete drawable.
        // btn1 is left alone because slot 0 cannot be deleted.
        List<String> user_pics = user.getUser_pics();
        if (!user_pics.get(1).equals("")) {
            btn2.setBackgroundResource(R.drawable.btn_photo_delete);
        }
        if (!user_pics.get(2).equals("")) {
            btn3.setBackgroundResource(R.drawable.btn_photo_delete);
        }
        if (!user_pics.get(3).equals("")) {
            btn4.setBackgroundResource(R.drawable.btn_photo_delete);
        }
        if (!user_pics.get(4).equals("")) {
            btn5.setBackgroundResource(R.drawable.btn_photo_delete);
        }
        largeimage = (RoundedImageView) view. findViewById(R.id.largeimage);
        small_image1 = (RoundedImageView) view.findViewById(R.id.small_image1);
        small_image2 = (RoundedImageView) view.findViewById(R.id.small_image2);
        small_image3 = (RoundedImageView) view.findViewById(R.id.small_image3);
        small_image4 = (RoundedImageView) view.findViewById(R.id.small_image4);

        largeimage.setScaleType(ImageView.ScaleType.FIT_XY);
        small_image1.setScaleType(ImageView.ScaleType.FIT_XY);
        small_image2.setScaleType(ImageView.ScaleType.FIT_XY);
        small_image3.setScaleType(ImageView.ScaleType.FIT_XY);
        small_image4.setScaleType(ImageView.ScaleType.FIT_XY);

        cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);

        // The order of these eight rows fixes positions 0 to 7, which setProfileToFirebase reads
        // by index and maps to database keys, so a change here must be matched there.
        editinfolist = new ArrayList();

        editinfolist.add(new Editinfodata("First Name", user.getFirst_name()));
        editinfolist.add(new Editinfodata("Age", user.getAge()));
        editinfolist.add(new Editinfodata("Gender", user.getGender()));
        editinfolist.add(new Editinfodata("Anime Currently Watching", user.getWatching()));
        editinfolist.add(new Editinfodata("Favorite Animes & Mangas", user.getMangas()));
        editinfolist.add(new Editinfodata("Favorite Character to COSPLAY", user.getCosplay()));
        editinfolist.add(new Editinfodata("Attending an Upcoming Anime Expo/Con?", user.getAttending()));
        editinfolist.add(new Editinfodata("About Me", user.getAbout()));

        editinfoAdapter = new EditInfoEditAdapter(view.getContext(), 0, editinfolist);
        listview.setAdapter(editinfoAdapter);

        // The footer sits after the eight data rows; getViewByPosition is only asked for positions
        // 0 to 7, so the footer is never read as a field.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View footerLayout = li.inflate(R.layout.editinfo_list_it, null, false);
        listview.addFooterView(footerLayout);


        // Slot 0 always opens the picker, as the large image has no delete path.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_image = 0;
                // The picker opens only when camera, read and write storage are all granted.
                // Otherwise all three are requested and nothing else happens, so the user taps
                // again after granting.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final String[] choice = new String[]{"Choose image from gallery", "Take new photo from camera"};
                    builder.setTitle("Upload Photo")
                            .setItems(choice, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    // Item 0 and 1 follow the order of the choice array: gallery
                                    // first, then camera.
                                    if (item == 0) {
                                        selectImageFromGallery();
                                    } else {
                                        takePhotoFromCamera();
                                    }
                                }
                            }).create();
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, SELECT_PHOTO_REQUEST_CODE);
                }
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the pics from AppData on each tap, so the choice between add and delete
                // follows uploads and deletes made since the view was built. For example, after
                // slot 1 is uploaded its entry holds a URL, and the next tap offers delete.
                if (AppData.getInstance().getLoginUser().getUser_pics().get(1).equals("")) {
                    select_image = 1;
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        final String[] choice = new String[]{"Choose image from gallery", "Take new photo from camera"};
                        builder.setTitle("Upload Photo")
                                .setItems(choice, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        if (item == 0) {
                                            selectImageFromGallery();
                                        } else {
                                            takePhotoFromCamera();
                                        }
                                    }
                                }).create();
                        builder.show();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, SELECT_PHOTO_REQUEST_CODE);
                    }
                } else {
                    // Recorded before the dialog opens; deleteImage reads it when the single
                    // "Delete Photo" item is picked.
                    remove_image = 1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final String[] choice = new String[]{"Delete Photo"};
                    builder.setTitle("")
                            .setItems(choice, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    deleteImage();
                                }
                            }).create();
                    builder.show();
                }

            }
        });
        // Same as btn2, for slot 2 and small_image2.
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppData.getInstance().getLoginUser().getUser_pics().get(2).equals("")) {
                    select_image = 2;
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        final String[] choice = new String[]{"Choose image from gallery", "Take new photo from camera"};
                        builder.setTitle("Upload Photo")
                                .setItems(choice, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        if (item == 0) {
                                            selectImageFromGallery();
                                        } else {
                                            takePhotoFromCamera();
                                        }
                                    }
                                }).create();
                        builder.show();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, SELECT_PHOTO_REQUEST_CODE);
                    }
                }else{
                    remove_image = 2;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final String[] choice = new String[]{"Delete Photo"};
                    builder.setTitle("")
                            .setItems(choice, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    deleteImage();
                                }
                            }).create();
                    builder.show();
                }
            }
        });
        // Same as btn2, for slot 3 and small_image3.
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppData.getInstance().getLoginUser().getUser_pics().get(3).equals("")) {
                    select_image = 3;
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        final String[] choice = new String[]{"Choose image from gallery", "Take new photo from camera"};
                        builder.setTitle("Upload Photo")
                                .setItems(choice, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        if (item == 0) {
                                            selectImageFromGallery();
                                        } else {
                                            takePhotoFromCamera();
                                        }
                                    }
                                }).create();
                        builder.show();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, SELECT_PHOTO_REQUEST_CODE);
                    }
                }else{
                    remove_image = 3;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final String[] choice = new String[]{"Delete Photo"};
                    builder.setTitle("")
                            .setItems(choice, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    deleteImage();
                                }
                            }).create();
                    builder.show();
                }
            }
        });
        // Same as btn2, for slot 4 and small_image4.
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppData.getInstance().getLoginUser().getUser_pics().get(4).equals("")) {
                    select_image = 4;
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        final String[] choice = new String[]{"Choose image from gallery", "Take new photo from camera"};
                        builder.setTitle("Upload Photo")
                                .setItems(choice, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        if (item == 0) {
                                            selectImageFromGallery();
                                        } else {
                                            takePhotoFromCamera();
                                        }
                                    }
                                }).create();
                        builder.show();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, SELECT_PHOTO_REQUEST_CODE);
                    }
                }else{
                    remove_image = 4;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final String[] choice = new String[]{"Delete Photo"};
                    builder.setTitle("")
                            .setItems(choice, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    deleteImage();
                                }
                            }).create();
                    builder.show();
                }
            }
        });

        // Storage files go under users/<uid>/. playersRef is users/<uid>/user_pics, whose children
        // "0" to "4" hold the slot URLs, and userRef is users/<uid>, whose text children
        // setProfileToFirebase updates. A signed-in Firebase user is required here, as
        // getCurrentUser() is dereferenced.
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference().child("users");
        auth = FirebaseAuth.getInstance();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        playersRef = reference.child("users").child(auth.getCurrentUser().getUid()).child("user_pics");
        userRef = reference.child("users").child(auth.getCurrentUser().getUid());

        crop_width = view.getWidth();
        crop_height = view.getHeight();

        // Runs after the image views are bound, because it loads into them.
        reloadImage(user);

        return view;
    }
    /**
     * Clears slot remove_image (1 to 4): writes "" to its database child, puts "" at the same
     * index of the AppData list, loads "" into its small view and restores the add drawable. The
     * local list and button change at once, without waiting for the database write to finish.
     */
    private void deleteImage(){
        switch (remove_image){
            case 1:
                image_url2 = "";
                playersRef.child("1").setValue(image_url2);
                user_pics = AppData.getInstance().getLoginUser().getUser_pics();
                user_pics.set(1, image_url2);
                Glide.with(context).load(image_url2).into(small_image1);
                btn2.setBackgroundResource(R.drawable.btn_chat_add);
                break;
            case 2:
                image_url3 = "";
                playersRef.child("2").setValue(image_url3);
                user_pics = AppData.getInstance().getLoginUser().getUser_pics();
                user_pics.set(2, image_url3);
                btn3.setBackgroundResource(R.drawable.btn_chat_add);
                Glide.with(context).load(image_url3).into(small_image2);
                break;

            case 3:
                image_url4 = "";
                playersRef.child("3").setValue(image_url4);
                user_pics = AppData.getInstance().getLoginUser().getUser_pics();
                user_pics.set(3, image_url4);
                Glide.with(context).load(image_url4).into(small_image3);
                btn4.setBackgroundResource(R.drawable.btn_chat_add);
                break;

            case 4:
                image_url5 = "";
                playersRef.child("4").setValue(image_url5);
                user_pics = AppData.getInstance().getLoginUser().getUser_pics();
                user_pics.set(4, image_url5);
                Glide.with(context).load(image_url5).into(small_image4);
                btn5.setBackgroundResource(R.drawable.btn_chat_add);
                break;
        }
        // Hands the changed list back to the AppData user so later button taps see the slot as
        // empty.
        AppData.getInstance().getLoginUser().setUser_pics(user_pics);
    }

    /**
     * The chosen image comes back under SELECT_PHOTO_REQUEST_CODE, with its Uri in the result
     * intent's data.
     */
    private void selectImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);
    }

    /**
     * With EXTRA_OUTPUT set, the camera writes the full photo to picUri and returns no image in
     * the result, which is why picUri is set before launch and read again in onActivityResult. If
     * no camera activity exists or the file cannot be created, the method returns without starting
     * anything or telling the user.
     */
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                picUri = FileProvider.getUriForFile(getActivity(),
                        "com.brilatec.senpaime.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    /**
     * Keeps the pending camera Uri and target slot so that onActivityResult can still crop and
     * place the photo when the fragment is rebuilt.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("picUri", picUri);
        outState.putInt("select_image", select_image);
    }

    /**
     * Creates an empty file in the app's external Pictures directory. createTempFile adds its own
     * unique part between prefix and suffix, so two photos taken in the same millisecond still get
     * different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = String.valueOf(System.currentTimeMillis());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the photo's path
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    Rect rect;
    int flag =0;
    int x=0, y=0;
    /**
     * Any result other than RESULT_OK returns here, so a cancelled gallery, camera or crop changes
     * nothing and uploads nothing. Two switches run in turn: the first handles a finished crop,
     * the second the gallery and camera results that start one; a request code matches at most one
     * case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != getActivity().RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The crop result carries the Uri of the cropped image file.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == getActivity().RESULT_OK) {
                    try {
                        Uri resultUri = result.getUri();
                        // resize_bitmap is a field and is not reset between results. If decoding
                        // throws, nothing is uploaded, so an earlier photo is not sent again.
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);

                            // Scales only when a side is over 450 by 600. The crop is fixed at
                            // 1500:2000, which is 3:4 like 450:600, so scaling keeps the shape.
                            // For example, a 1200 by 1600 crop becomes 450 by 600, while a 300 by
                            // 400 crop is uploaded as it is.
                            if (bitmap.getWidth() > 450 || bitmap.getHeight() >600) {
                                resize_bitmap = Bitmap.createScaledBitmap(bitmap, 450,
                                        600, true);
                            } else {
                                resize_bitmap = bitmap;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        // Every branch makes the same call. The slot is applied later, in the
                        // download URL callback of uploadFile, which uses select_image as it
                        // stood when the upload started.
                        switch (select_image){
                            case 0:
                                uploadFile(resize_bitmap);
                                break;
                            case 1:
                                uploadFile(resize_bitmap);
                                break;
                            case 2:
                                uploadFile(resize_bitmap);
                                break;
                            case 3:
                                uploadFile(resize_bitmap);
                                break;
                            case 4:
                                uploadFile(resize_bitmap);
                                break;
                        }
                    } catch (Exception e) {
                        // Missing crop result or failed upload start is ignored
                    }
                }
                break;
        }

        // Runs after the first switch; for a crop result neither case matches, so no second crop
        // is started.
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
                if (resultCode == getActivity().RESULT_OK) {
                    // 1500 by 2000 is used only as a fixed 3:4 aspect ratio; no output size is
                    // set, so the crop keeps the pixel size of the area selected. A padding ratio
                    // of 0 opens the crop window at the image edges.
                    int width = 1500;
                    int height = 2000;
                    rect = new Rect(0, 0, width, height);
                    startActivityForResult(CropImage.activity(picUri)
                            .setAspectRatio(width, height)
                            .setInitialCropWindowPaddingRatio(0)
                            .setFixAspectRatio(true)
                            .setAutoZoomEnabled(true)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .getIntent(context), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                }
                break;
            // Gallery results replace picUri with the picked image's Uri and need a non-null data
            // intent.
            case SELECT_PHOTO_REQUEST_CODE:
                if (resultCode == getActivity().RESULT_OK) {
                    picUri = data.getData();
                    int width = 1500;
                    int height = 2000;
                    rect = new Rect(0, 0, width, height);
                    startActivityForResult(CropImage.activity(picUri)
                            .setAspectRatio(width, height)
                            .setCropShape(CropImageView.CropShape.RECTANGLE)
                            .setInitialCropWindowPaddingRatio(0)
                            .setFixAspectRatio(true)
                            .setAutoZoomEnabled(true)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .getIntent(context), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                }
                break;
        }
    }


    /**
     * Convert Bitmap to String
     */
    public static String encodeTobase64(Bitmap image) {
        // Encodes the bitmap as PNG, which is lossless, so the quality value of 100 has no effect;
        // Base64.DEFAULT breaks the output into lines. The whole encoded string is also written to
        // the debug log.
        Bitmap immage = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immage.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        Log.d("Image Log:", imageEncoded);

        return imageEncoded;
    }

    /**
     * Convert String to Bitmap
     */
    public static Bitmap decodeBase64(String input) {
        // Flag 0 is Base64.DEFAULT. Malformed Base64 makes decode throw, and bytes that are not an
        // image make decodeByteArray return null.
        byte[] decodedByte = Base64.decode(input, 0);

        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Loads slots 0 to 4 into the large image and the four small images in order. Glide loads each
     * one asynchronously, so the views fill in after this returns.
     */
    public void reloadImage(SenpaiMEUser user){
        List<String> user_pics = user.getUser_pics();
        Glide.with(context).load(user_pics.get(0)).into(largeimage);
        Glide.with(context).load(user_pics.get(1)).into(small_image1);
        Glide.with(context).load(user_pics.get(2)).into(small_image2);
        Glide.with(context).load(user_pics.get(3)).into(small_image3);
        Glide.with(context).load(user_pics.get(4)).into(small_image4);
    }
    /**
     * bitmap holds the decoded crop; resize_bitmap holds what is uploaded, which is either that
     * same bitmap or a 450 by 600 copy.
     */
    Bitmap bitmap, resize_bitmap;
    /**
     * Progress overlay shared by setProfileToFirebase and uploadFile; each creates and shows a new
     * one here, and its callbacks dismiss it.
     */
    private KProgressHUD hud;
    /**
     * Positions 0 to 7 follow the row order built in onCreateView. The EditText locals are
     * assigned once and captured by the success callback, which reads their text again to update
     * the AppData user.
     */
    private void setProfileToFirebase() {
        EditText first_name_tv, age_tv, gender_tv, watching_tv, mangas_tv, cosplay_tv, attending_tv, about_tv;
        View view;
        view = getViewByPosition(0,listview);
        first_name_tv = (EditText) view.findViewById(R.id.item_text);
        view = getViewByPosition(1,listview);
        age_tv = (EditText) view.findViewById(R.id.item_text);
        view = getViewByPosition(2,listview);
        gender_tv = (EditText) view.findViewById(R.id.item_text);
        view = getViewByPosition(3,listview);
        watching_tv = (EditText) view.findViewById(R.id.item_text);
        view = getViewByPosition(4,listview);
        mangas_tv = (EditText) view.findViewById(R.id.item_text);
        view = getViewByPosition(5,listview);
        cosplay_tv = (EditText) view.findViewById(R.id.item_text);
        view = getViewByPosition(6,listview);
        attending_tv = (EditText) view.findViewById(R.id.item_text);
        view = getViewByPosition(7,listview);
        about_tv = (EditText) view.findViewById(R.id.item_text);


        // Keys are child names under users/<uid>; updateChildren changes only these keys and
        // leaves the user_pics child and any other children as they are.
        Map<String, Object> taskMap = new HashMap<String, Object>();
        taskMap.put("first_name", first_name_tv.getText().toString());
        taskMap.put("age", age_tv.getText().toString());
        taskMap.put("gender", gender_tv.getText().toString());
        taskMap.put("watching", watching_tv.getText().toString());
        taskMap.put("mangas", mangas_tv.getText().toString());
        taskMap.put("cosplay", cosplay_tv.getText().toString());
        taskMap.put("attending", attending_tv.getText().toString());
        taskMap.put("about", about_tv.getText().toString());

        // Cannot be cancelled, so the screen stays blocked until the write succeeds or fails.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel("Please wait...")
                .setAnimationSpeed(1)
                .show();

        userRef.updateChildren(taskMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        hud.dismiss();
                        SenpaiMEUser user = AppData.getInstance().getLoginUser();
                        user.setFirst_name(first_name_tv.getText().toString());
                        user.setAge(age_tv.getText().toString());
                        user.setGender(gender_tv.getText().toString());
                        user.setWatching(watching_tv.getText().toString());
                        user.setMangas(mangas_tv.getText().toString());
                        user.setCosplay(cosplay_tv.getText().toString());
                        user.setAttending(attending_tv.getText().toString());
                        user.setAbout(about_tv.getText().toString());

                        // The AppData user is updated only after the database confirms the write,
                        // and then the screen closes.
                        AppData.getInstance().setLoginUser(user);
                        getActivity().finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The screen stays open with the typed text kept, and the AppData user is
                        // left as it was, so the user can tap save again.
                        hud.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Returns the row view for an adapter position. Rows on screen are returned as they are. Rows
     * scrolled off are rebuilt by the adapter with no convertView, so their text comes from the
     * adapter's data, which each row keeps up to date as its text is typed or picked. For example, if the first visible
     * position is 2 and there are 4 children, positions 2 to 5 map to children 0 to 3, and
     * position 3 gives child 1.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // With no children, last comes out as first minus one, so every position takes the adapter
        // branch.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Shows the overlay, stores the bitmap as users/<uid>/<seconds>.png, then fetches the file's
     * download URL and applies it to the slot chosen when the upload started. The name comes from
     * getCurrentTimeStamp, so at 12,345,678 ms the file is 12345.png.
     */
    private void uploadFile(Bitmap selectedImage) {

        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel("Please wait...")
                .setAnimationSpeed(1)
                .show();

        final StorageReference ref = storageReference.child(auth.getCurrentUser().getUid()).child(getCurrentTimeStamp() + ".png");
        // Read now for the URL callback, because select_image can change while the upload runs.
        final int slot = select_image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value; the whole image is held in memory as one
        // byte array before upload.
        selectedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();

        ref.putBytes(data)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                        // The overlay closes once the bytes are stored; the database, views and
                        // AppData change only after the second callback returns the download URL.
                        hud.dismiss();
                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Log.d(TAG, "onSuccess: uri= "+ uri.toString());
                                // The URL is written both to the database child for the slot and
                                // to the AppData list at the same index, so both stay in step with
                                // the views.
                                image_uri = uri;
                                // The slot is the one chosen for this upload, even if another is
                                // tapped before the URL arrives. Slot 0 is the large image and has
                                // no delete button, so only slots 1 to 4 switch their button to the
                                // delete drawable.
                                switch (slot){
                                    case 0:
                                        image_url1 = image_uri.toString();
                                        user_pics = AppData.getInstance().getLoginUser().getUser_pics();
                                        user_pics.set(0, image_url1);
                                        playersRef.child("0").setValue(image_url1);
                                        Glide.with(context).load(image_url1).into(largeimage);
                                        break;
                                    case 1:
                                        image_url2 = image_uri.toString();
                                        playersRef.child("1").setValue(image_url2);
                                        user_pics = AppData.getInstance().getLoginUser().getUser_pics();
                                        user_pics.set(1, image_url2);
                                        Glide.with(context).load(image_url2).into(small_image1);
                                        btn2.setBackgroundResource(R.drawable.btn_photo_delete);
                                        break;
                                    case 2:
                                        image_url3 = image_uri.toString();
                                        playersRef.child("2").setValue(image_url3);
                                        user_pics = AppData.getInstance().getLoginUser().getUser_pics();
                                        user_pics.set(2, image_url3);
                                        Glide.with(context).load(image_url3).into(small_image2);
                                        btn3.setBackgroundResource(R.drawable.btn_photo_delete);
                                        break;
                                    case 3:
                                        image_url4 = image_uri.toString();
                                        playersRef.child("3").setValue(image_url4);
                                        user_pics = AppData.getInstance().getLoginUser().getUser_pics();
                                        user_pics.set(3, image_url4);
                                        Glide.with(context).load(image_url4).into(small_image3);
                                        btn4.setBackgroundResource(R.drawable.btn_photo_delete);
                                        break;
                                    case 4:
                                        image_url5 = image_uri.toString();
                                        playersRef.child("4").setValue(image_url5);
                                        user_pics = AppData.getInstance().getLoginUser().getUser_pics();
                                        user_pics.set(4, image_url5);
                                        Glide.with(context).load(image_url5).into(small_image4);
                                        btn5.setBackgroundResource(R.drawable.btn_photo_delete);
                                        break;
                                }
                                // Hands the list back to the AppData user, so the slot's button
                                // now offers delete on the next tap.
                                AppData.getInstance().getLoginUser().setUser_pics(user_pics);

                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure nothing is written to the database or AppData and the slot
                        // keeps its old photo.
                        hud.dismiss();
                        Toast.makeText(context, "Photo upload failed. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Whole seconds since the Unix epoch, as decimal text; integer division drops the
     * milliseconds, so 1,999 ms and 1,000 ms both give "1".
     */
    public String getCurrentTimeStamp() {
        long time = System.currentTimeMillis()/1000;

        return Long.valueOf(time) .toString();
    }
}
