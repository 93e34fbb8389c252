/*
 * Builds the trip search form from child fragments: a transfer-type selector, origin and
 * destination location pickers, a date field, an operator picker and a service-type picker. On
 * first creation it shows a progress dialog and asks the view model for the web services version.
 * The observer dismisses that dialog and then either offers retry or cancel when the result is
 * null, or requests important line warnings when the preference allows them. The chosen date lives
 * in the view model's date field, so it outlives view recreation while updateDate redraws the
 * text. Search opens the results screen through MainActivity only when origin, destination and
 * date are all set.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityBusStopType;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityTransferType;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityWebServicesVersion;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteWarning;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.view.common.FragmentDialogAlert;
import gal.xunta.transportepublico.tpgal.view.common.FragmentDialogDatePicker;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.tpgal.view.warning.DialogLineWarnings;
import gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder.ViewModelFragmentServicesFinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FragmentServicesFinder extends FragmentSuper<ViewModelFragmentServicesFinder>
    implements FragmentDialogDatePicker.Listener, FragmentDialogAlert.Listener,
    FragmentTransferTypes.Listener {

  /**
   * Child fragments are assigned in onViewCreated, so callbacks that use them, such as
   * onHiddenChanged and onTransferTypeSelected, rely on the view having been created first.
   */
  private FragmentTransferTypes fragmentTransferTypes;
  private FragmentLocationFinder fragmentLocationFinderOrigin;
  private FragmentLocationFinder fragmentLocationFinderDestination;

  private TextView textViewDate;
  private TextView textViewErrorDate;
  private FragmentOperatorFinder fragmentOperatorFinder;
  private FragmentServiceTypes fragmentServiceTypes;

  /**
   * Belongs to the activity layout, not to this fragment's view, and stays null unless the host is
   * MainActivity; each later use sits behind that null check or that host check.
   */
  private ImageButton imageButtonInfo;

  public FragmentServicesFinder() {
    super(ViewModelFragmentServicesFinder.class, R.layout.tpgal_fragment_services_finder);
  }

  /**
   * @param maxSelectableDays
   * number >= 1 if there is a limit based on today for the dates to be selected.
   * 0 if all dates can be selected.
   * @return Main object
   */
  public FragmentServicesFinder setMaxSelectableDays(int maxSelectableDays) {
    // An existing argument bundle is reused so that arguments set before this call are kept.
    // Because the value is stored in the arguments, it survives recreation, and returning this
    // allows chaining such as new FragmentServicesFinder().setMaxSelectableDays(30).
    Bundle args = this.getArguments();
    if (args == null) {
      args = new Bundle();
    }
    args.putInt("maxSelectableDays", maxSelectableDays);
    this.setArguments(args);
    return this;
  }

  private int getMaxSelectableDays() {
    // With no arguments, or no stored key, the result is 0, which showDatePicker treats as no
    // upper bound.
    return this.getArguments() != null ? this.getArguments().getInt("maxSelectableDays", 0) : 0;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Observers are bound to the view lifecycle and registered on every view creation, so a
    // recreated view receives the latest stored results again.
    observeViewModel();

    this.setTitle(R.string.tpgal_services_finder_title);

    // The version request and its progress dialog happen only on first creation, not after a state
    // restore.
    if (savedInstanceState == null) {
      this.showProgressDialog();
      this.getViewModel().getWebServicesVersion();
    }

    // The info button lives in the activity, so it is looked up through getActivity() and made
    // visible only under MainActivity.
    if (this.getActivity() instanceof MainActivity) {
      imageButtonInfo = this.getActivity().findViewById(R.id.imageButtonInfoTpgal);
      imageButtonInfo.setVisibility(View.VISIBLE);
      setImageButtonInfoOnClickListener();
    }

    // The casts assume each container id holds the stated child fragment type.
    fragmentTransferTypes =
        (FragmentTransferTypes) this.getChildFragmentManager()
            .findFragmentById(R.id.fragmentTransferTypes);
    fragmentLocationFinderOrigin =
        (FragmentLocationFinder) this.getChildFragmentManager()
            .findFragmentById(R.id.fragmentLocationFinderOrigin);
    fragmentLocationFinderDestination =
        (FragmentLocationFinder) this.getChildFragmentManager()
            .findFragmentById(R.id.fragmentLocationFinderDestination);
    fragmentOperatorFinder =
        (FragmentOperatorFinder) this.getChildFragmentManager()
            .findFragmentById(R.id.fragmentOperatorFinder);
    fragmentServiceTypes =
        (FragmentServiceTypes) this.getChildFragmentManager()
            .findFragmentById(R.id.fragmentServiceTypes);

    this.fragmentTransferTypes.setTitle(R.string.tpgal_transfers);

    this.fragmentLocationFinderOrigin.setTitle(R.string.tpgal_services_finder_origin);
    this.fragmentLocationFinderOrigin.setHint(R.string.tpgal_services_finder_origin_hint);

    this.fragmentLocationFinderDestination.setTitle(R.string.tpgal_services_finder_destination);
    this.fragmentLocationFinderDestination.setHint(R.string.tpgal_services_finder_destination_hint);

    this.textViewErrorDate = view.findViewById(R.id.textViewErrorDate);

    this.textViewDate = view.findViewById(R.id.textViewDate);
    // Redraws from the view model date, so a date chosen before recreation reappears in the field.
    this.updateDate();
    this.textViewDate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentServicesFinder.this.showDatePicker();
      }
    });
    // Focus also opens the picker, so reaching the field by keyboard navigation shows it without a
    // click.
    this.textViewDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          FragmentServicesFinder.this.showDatePicker();
        }
      }
    });

    this.fragmentOperatorFinder.setTitle(R.string.tpgal_services_finder_operator);
    this.fragmentOperatorFinder.setHint(R.string.tpgal_services_finder_operator_hint);

    this.fragmentServiceTypes.setTitle(R.string.tpgal_services_finder_service_type);

    view.findViewById(R.id.buttonClear).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentServicesFinder.this.hideKeyboard();
        // clear() on the transfer selector goes back to direct trip through its select method,
        // which calls onTransferTypeSelected here and makes the operator and service pickers
        // visible again.
        FragmentServicesFinder.this.fragmentTransferTypes.clear();
        FragmentServicesFinder.this.fragmentLocationFinderOrigin.clear();
        FragmentServicesFinder.this.fragmentLocationFinderDestination.clear();
        // Dropping the view model date is what makes the next search fail the date check; setting
        // only the text would not.
        FragmentServicesFinder.this.getViewModel().date = null;
        FragmentServicesFinder.this.textViewDate.setText(null);
        FragmentServicesFinder.this.fragmentOperatorFinder.clear();
        FragmentServicesFinder.this.fragmentServiceTypes.clear();
      }
    });

    view.findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentServicesFinder.this.hideKeyboard();

        boolean isOriginEmpty = FragmentServicesFinder.this.fragmentLocationFinderOrigin.isEmpty();
        boolean isDestinationEmpty =
            FragmentServicesFinder.this.fragmentLocationFinderDestination.isEmpty();
        // All three checks run before the condition, so the date error text is updated even when
        // origin or destination is also missing.
        boolean isDateEmpty = FragmentServicesFinder.this.isDateEmpty();

        // Operator and service type are passed as they currently stand, because they are not part
        // of this check.
        if (!isOriginEmpty && !isDestinationEmpty && !isDateEmpty) {
          // Outside MainActivity, pressing search only runs the checks and navigates nowhere.
          if (FragmentServicesFinder.this.getActivity() instanceof MainActivity) {
            ((MainActivity) FragmentServicesFinder.this.getActivity())
                .onChangeFragment(FragmentServicesFinderResults.newInstance(
                    FragmentServicesFinder.this.fragmentTransferTypes.getSelectedTransferType(),
                    FragmentServicesFinder.this.fragmentLocationFinderOrigin
                        .getSelectedBusStop(),
                    FragmentServicesFinder.this.fragmentLocationFinderDestination
                        .getSelectedBusStop(),
                    FragmentServicesFinder.this.getViewModel().date,
                    FragmentServicesFinder.this.fragmentOperatorFinder.getSelectedOperator(),
                    FragmentServicesFinder.this.fragmentServiceTypes.getSelectedServiceType()), true);
          }
        }
      }
    });

    if (savedInstanceState == null) {
      // The screen metric is sent once per creation and is not sent again after a state restore.
      Metrics.sendCurrentScreen(this, "Planifica tu viaje - Buscador");
    }
  }

  private void observeViewModel() {
    this.getViewModel().resultGetImportantWarnings.observe(this.getViewLifecycleOwner(),
        new Observer<List<EntityRemoteWarning>>() {
          @Override
          public void onChanged(@Nullable List<EntityRemoteWarning> listEntityRemoteWarning) {
            // A null or empty list shows nothing, and showIfShowWarningsIsEnabled still decides
            // whether a non-empty list is displayed.
            if (listEntityRemoteWarning != null && listEntityRemoteWarning.size() > 0) {
              new DialogLineWarnings(FragmentServicesFinder.this.getActivity())
                  .setTitle(R.string.tpgal_warnings_dialog_many_line_title)
                  .setMessage(R.string.tpgal_warnings_dialog_important_one_or_many_lines)
                  .addWarnings(listEntityRemoteWarning).showIfShowWarningsIsEnabled();
            }
          }
        });

    this.getViewModel().resultGetWebServicesVersion.observe(this.getViewLifecycleOwner(),
        new Observer<EntityWebServicesVersion>() {
          @Override
          public void onChanged(@Nullable EntityWebServicesVersion entityWebServicesVersion) {
            // The dialog is dismissed before either branch because this result answers the request
            // that opened it.
            FragmentServicesFinder.this.dismissProgressDialog();
            // A null version leads to a non-cancelable alert whose tag routes its buttons to the
            // two fragmentDialogAlert callbacks below: retry repeats the request and cancel leaves
            // the screen.
            if (entityWebServicesVersion == null) {
              new FragmentDialogAlert().notCancelable().message(
                  FragmentServicesFinder.this.getString(
                      R.string.tpgal_services_finder_error_no_internet))
                  .positiveButton(FragmentServicesFinder.this.getString(R.string.tpgal_error_retry))
                  .negativeButton(FragmentServicesFinder.this.getString(R.string.cancel)).show(
                  FragmentServicesFinder.this.getChildFragmentManager(),
                  "FragmentDialogAlertErrorGetWebServicesVersion");
            } else if (RepositoryPreferences.getShowLineWarnings()) { // not show progress dialog
              // Warnings are fetched only after a version result arrived and only while the
              // preference is on, and no progress dialog covers this request.
              FragmentServicesFinder.this.getViewModel().getImportantWarnings();
            }
          }
        });
  }

  @Override
  public void onDateSet(String tag, Date date) {
    // The date is stored in the view model first, so updateDate and the search button both read
    // the same value.
    this.getViewModel().date = date;
    updateDate();
  }

  /**
   * This only hides the date error once a date exists and never shows it; showing the error is
   * left to isDateEmpty.
   */
  private void updateDate() {
    if (this.getViewModel().date != null) {
      this.textViewErrorDate.setVisibility(View.GONE);
    }

    // A null date clears the text; otherwise day and month print as two digits and the year as
    // four, separated by slashes.
    this.textViewDate.setText(
        this.getViewModel().date != null ? new SimpleDateFormat("dd/MM/yyyy").format(this.getViewModel().date) : "");
  }

  @Override
  public void onStart() {
    // The title is also set in onViewCreated, but onStart runs again each time the fragment
    // restarts, so the title is restored whenever the screen comes back.
    super.onStart();
    // Set the title once the view has been attached
    this.getView().post(new Runnable() {
      @Override
      public void run() {
        FragmentServicesFinder.this.setTitle(R.string.tpgal_services_finder_title);
      }
    });
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    // Forwarded so the transfer selector collapses its open option list when this screen is shown
    // again.
    this.fragmentTransferTypes.onHiddenChanged(hidden);

    if (!hidden) {
      // Set the title once the view has been attached
      this.getView().post(new Runnable() {
        @Override
        public void run() {
          FragmentServicesFinder.this.setTitle(R.string.tpgal_services_finder_title);
        }
      });
    }

    // The activity's button is shared across screens, so hiding this fragment also removes its
    // listener and the button cannot open this screen's info dialog elsewhere.
    if (this.imageButtonInfo != null) {
      this.imageButtonInfo.setVisibility(hidden ? View.GONE : View.VISIBLE);
      if (!hidden) {
        setImageButtonInfoOnClickListener();
      } else {
        this.imageButtonInfo.setOnClickListener(null);
      }
    }

    super.onHiddenChanged(hidden);
  }

  @Override
  public void onDestroyView() {
    // The activity button outlives this view, so it is hidden and its listener, which holds this
    // fragment, is dropped.
    if (this.imageButtonInfo != null) {
      this.imageButtonInfo.setVisibility(View.GONE);
      this.imageButtonInfo.setOnClickListener(null);
    }
    super.onDestroyView();
  }

  public boolean isDateEmpty() {
    // Besides answering, this shows the date error text when no date is set and hides it
    // otherwise.
    this.textViewErrorDate.setVisibility(
        this.getViewModel().date == null ? View.VISIBLE : View.GONE);
    return getViewModel().date == null;
  }

  @Override
  public void fragmentDialogAlertPositiveButtonOnClick(String tag, Bundle extras) {
    // Only the version-error alert is handled: retry shows the progress dialog again and repeats
    // the request, and the observer handles the new result.
    if ("FragmentDialogAlertErrorGetWebServicesVersion".equals(tag)) {
      this.showProgressDialog();
      this.getViewModel().getWebServicesVersion();
    }
  }

  @Override
  public void fragmentDialogAlertNegativeButtonOnClick(String tag, Bundle extras) {
    if ("FragmentDialogAlertErrorGetWebServicesVersion".equals(tag)) {
      // Cancelling leaves the screen through the activity's back handling instead of staying
      // without a version result.
      this.getActivity().onBackPressed();
    }
  }

  private void setImageButtonInfoOnClickListener() {
    this.imageButtonInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new FragmentDialogServicesFinderInfo()
            .show(FragmentServicesFinder.this.getChildFragmentManager(), null);
      }
    });
  }

  @Override
  public void onTransferTypeSelected(EntityTransferType entityTransferType) {
    // Both location finders receive the type so their own search can depend on it.
    this.fragmentLocationFinderOrigin.setSelectedTransferType(entityTransferType);
    this.fragmentLocationFinderDestination.setSelectedTransferType(entityTransferType);
    // Direct trip shows the operator and service pickers. With transfer hides them and clears any
    // endpoint that is a municipality; for example, a municipality origin with a stop destination
    // clears only the origin. Any other type leaves visibility unchanged.
    if (entityTransferType == EntityTransferType.directTrip) {
      fragmentOperatorFinder.setVisibility(View.VISIBLE);
      fragmentServiceTypes.setVisibility(View.VISIBLE);
    } else if (entityTransferType == EntityTransferType.withTransfer) {
      if (fragmentLocationFinderOrigin.getSelectedBusStop() != null
          && fragmentLocationFinderOrigin.getSelectedBusStop().getBusStopType()
          == EntityBusStopType.municipality) {
        fragmentLocationFinderOrigin.clear();
      }
      if (fragmentLocationFinderDestination.getSelectedBusStop() != null
          && fragmentLocationFinderDestination.getSelectedBusStop().getBusStopType()
          == EntityBusStopType.municipality) {
        fragmentLocationFinderDestination.clear();
      }
      fragmentOperatorFinder.setVisibility(View.GONE);
      fragmentServiceTypes.setVisibility(View.GONE);
    }
  }

  private void showDatePicker() {
    this.hideKeyboard();
    Date now = new Date();
    int maxSelectableDays = this.getMaxSelectableDays();
    // A limit of 30 sets the bound 30 days after now, and 0 passes null, meaning no bound. The
    // picker also receives the current selection and now, and the chosen date comes back through
    // onDateSet.
    final Date maxSelectableDate =
        maxSelectableDays > 0 ? ExtensionDate.addDays(now, maxSelectableDays) : null;
    FragmentDialogDatePicker.newInstance(this.getViewModel().date, now, maxSelectableDate)
        .show(this.getChildFragmentManager(), null);
  }
}
