/*
 * Extends ConnexionActivity to bind the login screen's views and clicks, and to move chosen base
 * methods onto the main thread or onto background workers. In onCreate it briefly installs its own
 * notifier so init_ can register this activity as a listener. Each setContentView overload then
 * notifies, and onViewChanged looks up the four EditText fields, attaches two click handlers and
 * calls buildView. Dialog and connection-result methods are queued on the main thread through
 * UiThreadExecutor, while tryToConnect, resolveImageUri and deleteOldDatas run through
 * BackgroundExecutor. IntentBuilder_ builds the intent that starts this activity from a Context or
 * from either Fragment type.
 */
package com.misabex.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.misabex.R;
import com.misabex.models.basetype.CoupleDataNetworkResult;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConnexionActivity_
  extends ConnexionActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Per-instance notifier that all three setContentView overloads fire; the only listener it is
   * shown to receive is this activity, added in init_.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier swaps the static current notifier, so the registration inside init_ lands on
    // this instance's notifier. The previous notifier is restored once super.onCreate returns, so
    // registrations made elsewhere are not captured here.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after super.onCreate, so editLogin, editPswd, editLicense and editKM stay
    // unassigned during super.onCreate unless it calls setContentView itself.
    setContentView(R.layout.connection_activity);
  }

  @Override
  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  public<T extends View> T internalFindViewById(int id) {
    // The cast is unchecked: if the caller's T does not match the real view class, the
    // ClassCastException appears where the result is assigned, as with the EditText casts in
    // onViewChanged.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying only after super.setContentView means the views already exist when onViewChanged
    // looks them up. A later setContentView call runs the binding and buildView again.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The EditText fields are assigned even when the id is missing, giving null, while the two
    // clickable views below are null-checked before a listener is attached.
    editLogin = ((EditText) hasViews.internalFindViewById(R.id.connexion_edit_ids));
    editPswd = ((EditText) hasViews.internalFindViewById(R.id.connexion_edit_pswds));
    editLicense = ((EditText) hasViews.internalFindViewById(R.id.connexion_edit_lnumbers));
    editKM = ((EditText) hasViews.internalFindViewById(R.id.connexion_edit_mileage));
    View view_about = hasViews.internalFindViewById(R.id.connexion_about);
    View view_myself = hasViews.internalFindViewById(R.id.connexion_button);
    if (view_about!= null) {
      view_about.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          clickAbout();
        }
      });
    }
    if (view_myself!= null) {
      view_myself.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          clickConnexion();
        }
      });
    }
    // buildView runs only after the fields and click listeners are in place, so it can rely on
    // them.
    buildView();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar home button is consumed here by returning true; every other item goes to the
    // base handling.
    if (item.getItemId() == android.R.id.home) {
      this.onItemSelected();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void showInformationDialog(final String textTitle, final String messageDialog) {
    // The dialog call is queued on the main thread with no delay, so callers on worker threads,
    // such as the background tasks below, can invoke it directly. From the main thread it still
    // runs later, not inline.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.showInformationDialog(textTitle, messageDialog);
      }
    }
    , 0);
  }

  @Override
  public void showInformationDialog(final String textTitle, final String messageDialog, final String textButton) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.showInformationDialog(textTitle, messageDialog, textButton);
      }
    }
    , 0);
  }

  @Override
  public void showInformationDialogWithCustomTag(final String textTitle, final String messageDialog, final String customTag) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.showInformationDialogWithCustomTag(textTitle, messageDialog, customTag);
      }
    }
    , 0);
  }

  @Override
  public void showInformationDialogWithKill(final String textTitle, final String messageDialog, final boolean isEnd) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.showInformationDialogWithKill(textTitle, messageDialog, isEnd);
      }
    }
    , 0);
  }

  @Override
  public void removeProgressDialog() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.removeProgressDialog();
      }
    }
    , 0);
  }

  @Override
  public void removeInformationsDialog() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.removeInformationsDialog();
      }
    }
    , 0);
  }

  @Override
  public void showErrorCommunicationPopUp(final boolean isEnd) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.showErrorCommunicationPopUp(isEnd);
      }
    }
    , 0);
  }

  @Override
  public void showNoInternetPopUp(final boolean isEnd) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.showNoInternetPopUp(isEnd);
      }
    }
    , 0);
  }

  @Override
  public void showNoGpsPopUp() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.showNoGpsPopUp();
      }
    }
    , 0);
  }

  @Override
  public void onUriImageResolved(final String filePath) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.onUriImageResolved(filePath);
      }
    }
    , 0);
  }

  /**
   * The login, password, license number and km values are captured by the runnable and passed on
   * unchanged to the base method on the main thread.
   */
  @Override
  public void onConnexionSucceed(final String login, final String pswd, final String licenseNumber, final int km) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.onConnexionSucceed(login, pswd, licenseNumber, km);
      }
    }
    , 0);
  }

  @Override
  public void onFieldNotFilled() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.onFieldNotFilled();
      }
    }
    , 0);
  }

  @Override
  public void onConnexionFailed(final CoupleDataNetworkResult returnStatus) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConnexionActivity_.super.onConnexionFailed(returnStatus);
      }
    }
    , 0);
  }

  @Override
  public void resolveImageUri(final Uri uri) {
    // The empty id and empty serial put the task in no named group, so it carries no ordering
    // against the other background methods here, and the 0L delay starts it at once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ConnexionActivity_.super.resolveImageUri(uri);
        } catch (Throwable e) {
          // A Throwable from the base method is passed to the thread's default uncaught handler
          // instead of staying inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  protected void tryToConnect(final String login, final String pswd, final String licenseNumber, final int km) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ConnexionActivity_.super.tryToConnect(login, pswd, licenseNumber, km);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  protected void deleteOldDatas() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          // The base deleteOldDatas runs on a worker thread and may overlap tryToConnect, since
          // neither task is given a serial.
          ConnexionActivity_.super.deleteOldDatas();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @SuppressWarnings("unused")
  public static class IntentBuilder_
      extends ActivityIntentBuilder<ConnexionActivity_.IntentBuilder_>
  {

    /**
     * Only the Fragment constructor sets this field, and only the support-Fragment constructor
     * sets fragmentSupport_, so at most one of the two is non-null.
     */
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ConnexionActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's host activity becomes the builder's context. That context is what
      // startForResult falls back to and what PostActivityStarter receives.
      super(fragment.getActivity(), ConnexionActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ConnexionActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Order of choice: the support fragment, then the platform fragment, then an Activity
      // context. A non-Activity context falls back to startActivity, which drops requestCode.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // The returned starter is bound to the same context used for the launch.
      return new PostActivityStarter(context);
    }

  }
}
