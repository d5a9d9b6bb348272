/*
 * Shows a non-cancelable list of device names taken from the "devList" argument and reports the
 * tapped device to an ItemSelectListener before dismissing. The names are built in the same order
 * as the DevInfo list, so an adapter position indexes straight back into the original objects. The
 * confirm button only dismisses. show first replaces any fragment already added under the same
 * tag.
 */
package com.talnerel.wallet.widget.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.NewChooseDevAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceListDialog extends AppCompatDialogFragment {
    /**
     * Set by the caller; it is not restored after re-creation, so onDeviceClick skips it when null.
     */
    ItemSelectListener listener;

    //提供静态方法，创建出fragment的实例，并返回
    public static DeviceListDialog newInstance(Bundle args) {
        DeviceListDialog fragment = new DeviceListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CommonDialogStyle);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_device_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.rv_dev_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // This cast is unchecked: the bundle entry must really be a List of DevInfo, or the code
        // fails when it reads the elements.
        List<DevInfo> devInfoList = (List<DevInfo>) getArguments().getSerializable("devList");

        // Keeps the index order of devInfoList, so a tap at adapter position 1 selects
        // devInfoList.get(1), the second device.
        List<String> devNameList = new ArrayList<>();
        for (DevInfo devInfo : devInfoList) {
            devNameList.add(devInfo.getName());
        }

        NewChooseDevAdapter adapter = new NewChooseDevAdapter(devNameList);
        adapter.setOnDeviceClickListener(new NewChooseDevAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(int position) {
                if (listener != null) {
                    listener.onItemSelected(devInfoList.get(position));
                }
                // Dismisses whether or not a listener was set.
                dismissAllowingStateLoss();
            }
        });

        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Turns off dismissal by back press and outside touch, so the dialog closes only through a
        // list tap or the confirm button.
        setCancelable(false);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.7f;//设置背景色的透明度

        window.setAttributes(params);
        int width = DensityUtils.dpToPx(getActivity(), 270);
        // Fixed width of 270 dp; the height wraps the list.
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment); //*** if not, multiple instances monster
            transaction.commitAllowingStateLoss(); //此处使用 commitAllowingStateLoss() 避免在onSaveInstanceState之后调用commit抛出异常
        }
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * listener stores this type raw, so the parameter named position receives the selected DevInfo
     * object, not an index.
     */
    public interface ItemSelectListener<T> {
        void onItemSelected(T position);
    }
}
