/*
 * Wires the punch and punch-history views of a PunchActivity to its onClick through debouncing
 * listeners, and keeps the views so unbind can detach them. The one-argument constructor finds the
 * views in the window's decor view. unbind clears the target and both listeners.
 */
package tw.com.dorraro.powereip;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PunchActivity_ViewBinding implements Unbinder {
  private PunchActivity target;

  private View punchTv;

  private View punchHistoryTv;

  public PunchActivity_ViewBinding(PunchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PunchActivity_ViewBinding(final PunchActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.punch_tv, "method 'onClick'");
    punchTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.punch_history_tv, "method 'onClick'");
    punchHistoryTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, since target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    punchTv.setOnClickListener(null);
    punchTv = null;
    punchHistoryTv.setOnClickListener(null);
    punchHistoryTv = null;
  }
}
