/*
 * Runs a four-step tutorial about the book at ShadowTransformer.currentPosition in
 * MainActivity.bookRecommendData, then opens an AR activity. The Next button moves the shared step
 * counter forward, changing the lesson text, the monster picture and both button labels. At step
 * 4, Next sends a setWk9Record request and calls goARNavigation. Skip does the same on steps 2 and
 * 3, and on step 1 while its label still reads the skip text. goARNavigation checks AR permissions
 * through the Evvivo PermissionManager and starts the AR activity for a result. onActivityResult
 * handles its canceled "close_ar" return.
 */
package com.soltavex.nlpi.view.treasure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.module.ar.PoiDataFromApplicationModelExtension;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.ar.util.PermissionUtil;
import com.soltavex.nlpi.module.ar.util.SampleCategory;
import com.soltavex.nlpi.module.ar.util.SampleData;
import com.soltavex.nlpi.module.ar.util.SampleJsonParser;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.viewpager_cards.ShadowTransformer;
import com.evvivo.architect.ArchitectView;
import com.evvivo.common.permission.PermissionManager;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class FindBookLessonFragment extends Fragment {
    public static final String TAG = "fragment_tag_find_book_lesson";
    private View mView;

    private ImageView monsterIV;
    private TextView lessonTV;
    private TextView skipTV;
    private TextView nextTV;
    /**
     * Current tutorial page, 1 to 4. Next increments it on pages 1 to 3, and Skip's reset branch
     * sets it back to 1.
     */
    private int step = 1;
    /**
     * Request code given to startActivityForResult in both launch paths of goARNavigation, and
     * matched again in onActivityResult.
     */
    private int RC_FIND_BOOK = 1;

    public static FindBookLessonFragment newInstance() {
        return new FindBookLessonFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_find_book_lesson, container, false);

        mView.findViewById(R.id.fragment_find_book_lesson_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the previous entry on the host activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mView.findViewById(R.id.fragment_find_book_lesson_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home only posts OmniEvent code 19 with an empty payload; whichever EventBus
                // subscriber receives it does the navigation.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        monsterIV = (ImageView) mView.findViewById(R.id.fragment_find_book_lesson_iv);
        // The book's monster field is a numeric string used as an index into the ClassDetailData
        // arrays. It is used only when it is a number within 0 to monsterId.length - 1; otherwise
        // the ms_math image is shown. For example, "3" shows monsterImageId[3], while "-1" falls
        // back. The bound comes from monsterId but indexes monsterImageId, so the two arrays must
        // be the same length.
        if(PoiDataFromApplicationModelExtension.isValidMonster(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster()))
            monsterIV.setImageResource(ClassDetailData.monsterImageId[Integer.parseInt(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster())]);
        else
            monsterIV.setImageResource(R.mipmap.ms_math);

        // Custom font loaded once from assets and applied to the title, lesson, skip and next
        // views.
        Typeface ttfFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        TextView title = (TextView) mView.findViewById(R.id.fragment_find_book_lesson_tv_action_bar_title);
        title.setTypeface(ttfFace);

        lessonTV = (TextView) mView.findViewById(R.id.fragment_find_book_lesson);
        lessonTV.setTypeface(ttfFace);
        // Fills the step-one lesson template with the monster's name from monsterId, or with an
        // empty string when the index is out of range.
        if(PoiDataFromApplicationModelExtension.isValidMonster(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster()))
            lessonTV.setText(getString(R.string.fragment_find_book_lesson_one, ClassDetailData.monsterId[Integer.parseInt(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster())]));
        else
            lessonTV.setText(getString(R.string.fragment_find_book_lesson_one, ""));

        skipTV = (TextView) mView.findViewById(R.id.fragment_find_book_lesson_skip);
        skipTV.setTypeface(ttfFace);
        skipTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last step (or when the label is no longer "skip") this button restarts the lesson
                if (step != 4 && (step != 1 || skipTV.getText().equals(getString(R.string.fragment_treasure_lesson_skip)))) {
                    // Condition traced: steps 2 and 3 always take this branch. Step 1 takes it
                    // only while the label equals the skip string. Step 4, or step 1 with any
                    // other label, goes to the reset branch. The listener only logs success and
                    // ignores failure.
                    NLPIApi.getInstance().setWk9Record(getActivity(), MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBook_id(), TreasureMainFragment.userAge, TreasureMainFragment.userGender,
                            new NetworkManager.NetworkManagerListener<Object[]>() {
                                @Override
                                public void onSucceed(Object[] data) {
                                    Log.e("NLPI_LOG", "onSucceed");
                                }

                                @Override
                                public void onFail(String message, boolean showMessage) {

                                }
                            });
                    // The AR flow is not tied to the listener, so it starts whether onSucceed or
                    // onFail is later called.
                    goARNavigation();
                } else {
                    // Reset branch restores the step-one text and labels. The image is left alone
                    // because step 3 already put the monster picture back.
                    if(PoiDataFromApplicationModelExtension.isValidMonster(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster()))
                        lessonTV.setText(getString(R.string.fragment_find_book_lesson_one, ClassDetailData.monsterId[Integer.parseInt(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster())]));
                    else
                        lessonTV.setText(getString(R.string.fragment_find_book_lesson_one, ""));
                    nextTV.setText(R.string.fragment_treasure_lesson_next);
                    skipTV.setText(R.string.fragment_treasure_lesson_skip);
                    step = 1;
                }
            }
        });

        nextTV = (TextView) mView.findViewById(R.id.fragment_find_book_lesson_next);
        nextTV.setTypeface(ttfFace);
        nextTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: from step 1, Next shows lesson two with the book title and moves to 2.
                // From 2, it shows lesson three with the rotate image and moves to 3. From 3, it
                // shows lesson four, restores the monster image, and relabels the buttons to go
                // and again, then moves to 4.
                switch (step) {
                    case 1:
                        lessonTV.setText(getString(R.string.fragment_find_book_lesson_two, MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getTitle()));
                        step++;
                        break;
                    case 2:
                        lessonTV.setText(R.string.fragment_find_book_lesson_three);
                        // Step 3 replaces the monster picture with the rotate illustration; case 3
                        // below swaps the monster back.
                        monsterIV.setImageResource(R.mipmap.img_find_book_rotate);
                        step++;
                        break;
                    case 3:
                        lessonTV.setText(R.string.fragment_find_book_lesson_four);
                        if(Integer.parseInt(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster())>=0
                        && Integer.parseInt(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster())<ClassDetailData.monsterId.length)
                            monsterIV.setImageResource(ClassDetailData.monsterImageId[Integer.parseInt(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster())]);
                        else
                            monsterIV.setImageResource(R.mipmap.ms_math);
                        // From here on, Skip reads "again" and its condition sends it to the reset
                        // branch.
                        nextTV.setText(R.string.fragment_find_book_lesson_go);
                        skipTV.setText(R.string.fragment_treasure_lesson_again);
                        step++;
                        break;
                    // Step stays at 4, so each further press of Next sends another record and
                    // starts the AR flow again.
                    case 4:
                        NLPIApi.getInstance().setWk9Record(getActivity(), MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBook_id(), TreasureMainFragment.userAge, TreasureMainFragment.userGender,
                                new NetworkManager.NetworkManagerListener<Object[]>() {
                                    @Override
                                    public void onSucceed(Object[] data) {
                                        Log.e("NLPI_LOG", "onSucceed");
                                    }

                                    @Override
                                    public void onFail(String message, boolean showMessage) {

                                    }
                                });
                        goARNavigation();
                        break;
                }
            }
        });

        return mView;
    }

    /**
     * Swaps the content of activity_main_fl for the given fragment under the given tag through
     * AnimationFragmentManager.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }


    /**
     * Picks a fixed AR sample from the bundled sample list, asks for the permissions its features
     * need, and launches the sample's activity once they are granted.
     */
    private void goARNavigation() {
        final PermissionManager permissionManager = ArchitectView.getPermissionManager();

        // samples/samples.json is read and parsed on every call. The code takes category index 9
        // and then sample index 1 inside it, so the file must hold at least ten categories, and
        // that one at least two samples.
        final SampleCategory sampleCategory = SampleJsonParser.getCategoriesFromJsonString(SampleJsonParser.loadStringFromAssets(getActivity(), "samples/samples.json")).get(9);
        final SampleData sampleData = sampleCategory.getSamples().get(1);

        // Only the permissions needed by this sample's AR features are requested.
        final String[] permissions = PermissionUtil.getPermissionsForArFeatures(sampleData.getArFeatures());

        // The request code is handed back to the callbacks; showPermissionRationale passes it on
        // to positiveRationaleResult.
        permissionManager.checkPermissions(getActivity(), permissions, 46281, new PermissionManager.PermissionManagerCallback() {
            @Override
            public void permissionsGranted(int requestCode) {
                // Event 50 is posted before either launch path, so subscribers hear of it even
                // when the launch is delayed.
                EventBus.getDefault().post(new OmniEvent(50, ""));
                // MainActivity.isArchitectDestroy decides the timing. When it is true the activity
                // starts at once; otherwise a blocking spinner is shown and the start waits 10000
                // ms.
                if (MainActivity.isArchitectDestroy) {
                    Intent presentAc3DModel = new Intent(getActivity(), sampleData.getActivityClass());
                    presentAc3DModel.putExtra("sampleData", sampleData);
                    presentAc3DModel.putExtra("Language", LocaleManager.getLanguage(getContext()));
                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of
                    // the target in the task instead of stacking a second one.
                    presentAc3DModel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(presentAc3DModel, RC_FIND_BOOK);
                } else {
                    final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    // Neither the back key nor a touch outside can dismiss the spinner, so the
                    // user waits the full delay.
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage(null);
                    mProgressDialog.show();

                    // A no-argument Handler binds to the looper of the thread running this
                    // callback, and the delayed Runnable runs there.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            // The dialog is dismissed before the launch so it does not stay over
                            // the screen when the AR activity returns.
                            mProgressDialog.dismiss();

                            Intent presentAc3DModel = new Intent(getActivity(), sampleData.getActivityClass());
                            presentAc3DModel.putExtra("sampleData", sampleData);
                            presentAc3DModel.putExtra("Language", LocaleManager.getLanguage(getContext()));
                            presentAc3DModel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(presentAc3DModel, RC_FIND_BOOK);
                        }
                    }, 10000);
                }
            }

            @Override
            public void permissionsDenied(String[] deniedPermissions) {
                // The toast appends the denied permission names, formatted by Arrays.toString, to
                // the localized message.
                Toast.makeText(getActivity(), getString(R.string.permissions_denied) + Arrays.toString(deniedPermissions), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void showPermissionRationale(final int requestCode, final String[] rationalePermissions) {
                // The rationale lists the full permissions array, not just rationalePermissions.
                // Only a positive button is offered, and it resumes the same request through
                // positiveRationaleResult.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(true);
                builder.setTitle(R.string.permission_rationale_title);
                builder.setMessage(getString(R.string.permission_rationale_text) + Arrays.toString(permissions));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionManager.positiveRationaleResult(requestCode, permissions);
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a canceled result with this request code and a non-null Intent is handled; an OK
        // result or a null Intent does nothing here.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == RC_FIND_BOOK && data != null) {
            Log.e("NLPI_LOG", "onActivityResult age" + MainActivity.age + MainActivity.isFromUserInfo);
            if(data.getStringExtra("type").equals("close_ar")){
                // The tutorial is popped off the back stack unless MainActivity.isFromUserInfo is
                // set.
                if(!MainActivity.isFromUserInfo)
                    getActivity().getSupportFragmentManager().popBackStack();
                // Ages 7 to 12 inclusive post event 48, and any other age posts 47; for example,
                // age 12 gives 48 and age 13 gives 47.
                if (MainActivity.age >= 7 && MainActivity.age <= 12) {
                    EventBus.getDefault().post(new OmniEvent(48, ""));
                } else {
                    EventBus.getDefault().post(new OmniEvent(47, ""));
                }
            }
        }
    }
}
