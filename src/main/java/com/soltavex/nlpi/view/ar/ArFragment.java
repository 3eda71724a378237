/*
 * The AR menu. "AR camera" opens ArCameraActivity (photos with the AR owls); "AR navigation"
 * checks the AR permissions for the AR-navigation sample of assets/samples/samples.json (category
 * 6, first sample) and starts that sample's activity, the AR view of SimpleArActivity, with the
 * sample and the current language as extras.
 */
package com.soltavex.nlpi.view.ar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvivo.architect.ArchitectView;
import com.evvivo.common.permission.PermissionManager;
import com.soltavex.nlpi.ArCameraActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.ar.util.PermissionUtil;
import com.soltavex.nlpi.module.ar.util.SampleCategory;
import com.soltavex.nlpi.module.ar.util.SampleData;
import com.soltavex.nlpi.module.ar.util.SampleJsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

public class ArFragment extends Fragment {

    public static final String TAG = "fragment_tag_ar";

    public static ArFragment newInstance() {
        return new ArFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ar, container, false);
        ((TextView) view.findViewById(R.id.fragment_ar_tv_action_bar_title)).setText(R.string.fragment_ar_title);
        view.findViewById(R.id.fragment_ar_fl_back).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        view.findViewById(R.id.fragment_ar_fl_home).setOnClickListener(v -> EventBus.getDefault().post(new OmniEvent(19, "")));

        TextView camera = view.findViewById(R.id.fragment_ar_camera);
        camera.setText(R.string.simple_ar_activity_ar_camera);
        camera.setOnClickListener(v -> startActivity(new Intent(getActivity(), ArCameraActivity.class)));
        TextView navigation = view.findViewById(R.id.fragment_ar_navigation);
        navigation.setText(R.string.simple_ar_activity_ar_navi);
        navigation.setOnClickListener(v -> openArNavigation());
        return view;
    }

    /**
     * Parses the whole samples file again on each click and takes the first sample of the category
     * at list index 6, the seventh one. This requires the file to hold at least seven categories,
     * with the seventh having at least one sample.
     */
    private void openArNavigation() {
        final PermissionManager permissionManager = ArchitectView.getPermissionManager();
        String samplesJSONConfigString = SampleJsonParser.loadStringFromAssets(getActivity(), "samples/samples.json");
        final List<SampleCategory> samplesCategories = SampleJsonParser.getCategoriesFromJsonString(samplesJSONConfigString);
        final SampleData sampleData = samplesCategories.get(6).getSamples().get(0);
        // The permissions asked for come from the sample's AR features, so editing the JSON
        // changes what the user is prompted for.
        final String[] permissions = PermissionUtil.getPermissionsForArFeatures(sampleData.getArFeatures());
        // The anonymous callback captures sampleData and permissions, which is why both locals are
        // final.
        permissionManager.checkPermissions(getActivity(), permissions, 46281, new PermissionManager.PermissionManagerCallback() {
            @Override
            public void permissionsGranted(int requestCode) {
                // The target activity class comes from the sample data, not from a fixed class
                // reference.
                Intent intent = new Intent(getActivity(), sampleData.getActivityClass());
                // sampleData must be Parcelable or Serializable for this putExtra overload to
                // compile.
                intent.putExtra("sampleData", sampleData);
                // The language is read when permission is granted, so a language change made after
                // the menu opened is still passed on.
                intent.putExtra("Language", LocaleManager.getLanguage(getActivity()));
                startActivity(intent);
            }

            @Override
            public void permissionsDenied(String[] deniedPermissions) {
                // The denied list is appended with no separator, for example the
                // permissions_denied text followed directly by "[android.permission.CAMERA]".
                Toast.makeText(getActivity(), getString(R.string.permissions_denied) + Arrays.toString(deniedPermissions), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void showPermissionRationale(int requestCode, String[] rationalePermissions) {
                // No explanation is shown here; the request goes on at once with the full
                // permissions array, not only rationalePermissions.
                permissionManager.positiveRationaleResult(requestCode, permissions);
            }
        });
    }
}
