/*
 * Builds every screen the same way. It inflates the layout given to the constructor and creates
 * the presenter and the binding from the subclass's type arguments by reflection. It links the
 * presenter to the activity, then calls the template methods in one fixed order with the intent's
 * extras. The presenter is unlinked in onDestroy. A subclass must extend this class directly with
 * concrete type arguments: a presenter class with a no-argument constructor, and a binding class
 * with a static bind(View).
 */
package com.tortetia.novel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mmkv.MMKV;
import com.tortetia.novel.MyApplication;
import com.tortetia.novel.R;
import com.tortetia.novel.ui.launch.LaunchActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import presenter.BasePresenter;

/**
 * Base of the app's screens: inflates the layout, binds it with the binding class's static
 * bind(View), makes the presenter named by the first type argument and calls the template
 * methods in a fixed order.
 */
public abstract class NovelBaseActivity<P extends BasePresenter, B> extends AppCompatActivity {
    private final int layoutId;
    private P presenter;
    private B binding;

    public NovelBaseActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every screen gets the stored app language before its resources are used.
        super.attachBaseContext(MyApplication.getInstance().localized(base));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, then set as the content view and handed to bind.
        View root = getLayoutInflater().inflate(layoutId, null);
        setContentView(root);
        // getGenericSuperclass is a ParameterizedType only when the subclass names both type
        // arguments itself; otherwise this cast throws.
        Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        try {
            // The presenter is built through its no-argument constructor.
            presenter = (P) rawType(types[0]).getDeclaredConstructor().newInstance();
            // The binding class's static bind(View) is invoked with no receiver, like
            // SettingBinding.bind.
            binding = (B) rawType(types[1]).getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure stops onCreate with an IllegalStateException.
            throw new IllegalStateException(e);
        }
        // Linked before the template methods run, so they can use the presenter.
        presenter.setView(this);
        Bundle extras = getIntent().getExtras();
        // Both first steps receive the same extras, which are null when the intent has none.
        initBundle(extras);
        initParams(extras);
        getLayoutAfterView();
        initView();
        initListener();
        setListener();
        // Runs after the listeners are set and before initData, despite its name.
        getLayoutBeforeView();
        initData();
    }

    private static Class<?> rawType(Type type) {
        // A type argument such as ReadPresenter<Any> gives its raw class ReadPresenter.
        return (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The link is cleared after the activity is destroyed, so later presenter results no
        // longer reach this activity.
        presenter.setView(null);
    }

    public B getBinding() {
        return binding;
    }

    public P getPresenter() {
        return presenter;
    }

    public Activity getActivity() {
        return this;
    }

    public MMKV getMmkv() {
        return MMKV.defaultMMKV();
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public void initTitle(String title) {
        // A layout without tv_title still gets the window title.
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        setTitle(title);
    }

    /** No sign-in screen exists here: the launcher sets the session up again. */
    public void toLogin() {
        // Starts the launcher over, since it sets the session up again.
        startActivity(new android.content.Intent(this, LaunchActivity.class));
    }

    protected void initBundle(Bundle extras) {
    }

    protected void initParams(Bundle extras) {
    }

    protected void getLayoutAfterView() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void setListener() {
    }

    protected void getLayoutBeforeView() {
    }

    protected void initData() {
    }
}
