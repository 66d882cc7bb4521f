/*
 * Hosts a two-tab topology screen that switches between a fetch fragment and a structure fragment
 * held in one container, and routes incoming GDW376.1 replies to the fetch fragment. Denial and
 * authentication-error frames stop or retry the fetch; AFN 0x0C replies with Fn 0xDD carry the
 * topology payload to parse. The node list other screens read is always taken from the fetch
 * fragment. Leaving the screen by back, the title's previous button or onStop first halts any
 * running fetch.
 */
package com.cyreria.operation.ui.debug.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.debug.fragment.BJTopologyGetFragment;
import com.cyreria.operation.ui.debug.fragment.TopologyStructureFragment1;
import com.cyreria.operation.utils.ButtonUtils;

import java.util.ArrayList;
import java.util.List;

public class BJTopologyNetworkActivity extends BasicCommunicationActivity
    implements View.OnClickListener {

  private CheckedTextView mGet, mStructure;
  private BJTopologyGetFragment getFragment;
  private TopologyStructureFragment1 structureFragment;
  private FragmentManager mFragmentManager;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_topology);
    initView();
    initData();
    requestStoragePermission();
  }

  private void initView() {
    TitleFragment titleFragment = titleFragment(R.id.fragment_topology);
    titleFragment.setTitleText(R.string.debug_hplc_topology);
    // The title action opens the record screen and closes this one, without calling
    // stopChildTopologyGet first.
    titleFragment.setTitleListener(v -> {
      startActivity(new Intent(mContext, TopologyRecordActivity.class));
      finish();
    });
    titleFragment.setPreviousListener(v -> {
      // A fast double click is dropped so the fetch is stopped and the screen closed only once.
      if (ButtonUtils.isFastDoubleClick(v.getId())) return;
      stopChildTopologyGet();
      finish();
    });

    mGet = findViewById(R.id.ctv_topology_get);
    mStructure = findViewById(R.id.ctv_topology_structure);
    mGet.setOnClickListener(this);
    mStructure.setOnClickListener(this);
  }

  /**
   * Both fragments go into the same container in one transaction, and only the fetch fragment is
   * left visible. switchFragment relies on both already being added, since it only shows and hides
   * them.
   */
  private void initData() {
    mFragmentManager = getSupportFragmentManager();
    getFragment = (BJTopologyGetFragment) mFragmentManager.findFragmentByTag("topology_get");
    if (null == getFragment) getFragment = new BJTopologyGetFragment();
    structureFragment =
        (TopologyStructureFragment1) mFragmentManager.findFragmentByTag("topology_structure");
    if (null == structureFragment) structureFragment = new TopologyStructureFragment1();
    FragmentTransaction transaction = mFragmentManager.beginTransaction();
    if (!getFragment.isAdded()) {
      transaction.add(R.id.fl_topology_content_wrapper, getFragment, "topology_get");
    }
    if (!structureFragment.isAdded()) {
      transaction.add(R.id.fl_topology_content_wrapper, structureFragment, "topology_structure");
    }

    transaction.show(getFragment);
    transaction.hide(structureFragment);
    transaction.commit();
  }

  @Override public void onClick(View v) {
    if (R.id.ctv_topology_get == v.getId()) {
      switchFragment(0);
    } else if (R.id.ctv_topology_structure == v.getId()) {
      switchFragment(1);
    }
  }

  /**
   * A flag of 0 selects the fetch tab and 1 the structure tab; any other value does nothing. The
   * two checked views are kept mutually exclusive to match the visible fragment.
   */
  private void switchFragment(int flag) {
    FragmentTransaction transaction = mFragmentManager.beginTransaction();
    if (flag == 0) {
      if (!mGet.isChecked()) {
        mGet.setChecked(true);
      }
      mStructure.setChecked(false);
      transaction.show(getFragment);
      transaction.hide(structureFragment);
      transaction.commit();
    } else if (flag == 1) {
      if (!mStructure.isChecked()) {
        mStructure.setChecked(true);
      }
      mGet.setChecked(false);
      transaction.hide(getFragment);
      transaction.show(structureFragment);
      transaction.commit();
    }
  }

  @Override protected void parse698(FrameDlt698 frame) {

  }

  @Override protected void parse3761(String msg, GDW3761 frame) {
    if (null == frame) return;
    byte afn = frame.getAFN();
    int fn = frame.getDATA().getFn();

    // With AFN 0x00, Fn 0x0002 only asks the fetch fragment to deny-retry. Fn 0x0004 needs at
    // least 16 data bytes, and a shorter body is also treated as a denial.
    if (0x00 == afn) {
      if (0x0002 == fn) {
        getFragment.denyRetry();
      } else if (0x0004 == fn) {
        byte[] data = frame.getDATA().getDATA();
        if (FrameUtil.isEmpty(data) || data.length < 16) {
          getFragment.denyRetry();
          return;
        }
        stopChildTopologyGet();
        // The first data byte selects the message: 0x02 and 0x03 get their own texts, and every
        // other value falls back to the signature error.
        byte auth = data[0];
        String errorMsg = getStringRes(R.string.check_error_signature);
        if (auth == 0x02) {
          errorMsg = getStringRes(R.string.check_error_ciphertext);
        } else if (auth == 0x03) {
          errorMsg = getStringRes(R.string.check_error_symmetric_mac);
        }
        showHintDialog(String.format(getStringRes(R.string.auth_error_court_hardware_s), errorMsg));
      }
    } else if (0x0C == afn) {
      if (0xDD == fn) {
        byte[] data = frame.getDATA().getDATA();
        // A topology reply shorter than 16 bytes goes to the fragment's error-retry path instead
        // of being parsed.
        if (FrameUtil.isEmpty(data) || data.length < 16) {
          getFragment.errorRetry();
          return;
        }
        getFragment.parseTopologyPayload(data);
      }
    }
  }

  @Override protected void parse3762(GDW3762 frame, ProtocolEnum protocolEnum) {

  }

  /**
   * The stop is forwarded only while the fetch fragment is visible and resumed. On the structure
   * tab, or after the fragment has paused, the call does nothing.
   */
  private void stopChildTopologyGet() {
    if (null != getFragment && getFragment.isVisible() && getFragment.isResumed()) {
      getFragment.stopTopologyGet(false);
    }
  }

  @Override protected void parsePeripheral(byte[] bytes) {

  }

  /**
   * Never returns null: before the fragment exists an empty new list is returned.
   */
  public List<NodeInformation> getNodeList() {
    return null == getFragment ? new ArrayList<>() : getFragment.getNodeList();
  }

  @Override public void onBackPressed() {
    stopChildTopologyGet();
    super.onBackPressed();
  }

  @Override protected void onStop() {
    stopChildTopologyGet();
    super.onStop();
  }
}
