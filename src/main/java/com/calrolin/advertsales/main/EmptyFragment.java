/*
 * Placeholder fragment that fills its emptyText view with a fixed message saying no component is
 * set or it failed to load. A tap on the header image opens MainActivity's drawer.
 */
package com.calrolin.advertsales.main;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calrolin.advertsales.R;
import com.calrolin.advertsales.base.AppBaseFragment;

public class EmptyFragment extends AppBaseFragment {
  @BindView(R.id.emptyText)
  TextView mEmptyText;

  @Override
  protected int layoutRes() {
    return R.layout.fragment_empty;
  }

  @Override
  protected void initView(View rootView) {
    super.initView(rootView);
    mEmptyText.setText("未设置组件或组件加载失败！");
  }

  @OnClick(R.id.iv_header)
  public void onClicked(View view) {
    // The cast requires the hosting activity to be a MainActivity.
    if (view.getId() == R.id.iv_header) {
      ((MainActivity) getActivity()).openDrawer();
    }
  }
}
