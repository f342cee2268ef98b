/*
 * Abstract binding for a section header in the descriptor list: a root layout, a title text and a
 * checkbox, with a title string and a section-check presenter as variables. bind attaches the
 * binding to an existing view of the dashboard_create_descriptor_section layout. The concrete
 * subclass decides when each variable reaches the views.
 */
package app.dashboard.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.dashboard.SectionCheckListener;

public abstract class DescriptorSectionBinding extends ViewDataBinding {

	protected String mTitle;

	protected SectionCheckListener mPresenter;

	public final LinearLayout root;

	public final TextView titleView;

	public final CheckBox checkBox;

	/**
	 * The parameter named title is stored in the field titleView.
	 */
	protected DescriptorSectionBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout root, TextView title, CheckBox checkBox) {
		super(_bindingComponent, _root, _localFieldCount);
		this.root = root;
		this.titleView = title;
		this.checkBox = checkBox;
	}

	public abstract void setTitle(String title);

	public abstract void setPresenter(SectionCheckListener presenter);

	/**
	 * Uses the default binding component.
	 */
	public static DescriptorSectionBinding bind(View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	public static DescriptorSectionBinding bind(View view, Object bindingComponent) {
		// Binds the view as the section layout and casts the result.
		return (DescriptorSectionBinding)bind(bindingComponent, view, R.layout.dashboard_create_descriptor_section);
	}
}
