/*
 * Shows a grid of images where tapping selects or deselects an image, and each row shows a
 * loading, ready or retry state taken from the parallel statuses list. The public
 * selectedPositions list holds adapter indexes into imagePaths and statuses, and every removal has
 * to keep these three lists aligned. The retry dialog either queues the image again for
 * SaveImageService or deletes its folder. deleteSelectedImages and exportSelected act on the
 * current selection and then clear it. ActionMenuListener receives the selection count after each
 * change, plus the image path when exactly one image is selected.
 */
package com.rennera.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.fragments.ReferralDialog;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.PresetProcessor;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;
import com.rennera.utils.ImageFileManager;
import com.rennera.utils.ImageSaver;
import com.rennera.utils.PresetDataManager;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.SaveImageService;
import com.rennera.utils.ThumbnailStatus;
import com.rennera.utils.callbacks.ActionMenuListener;
import com.rennera.utils.callbacks.OnEmptyDataListener;
import com.rennera.utils.callbacks.OnRetryListener;
import com.squareup.picasso.Picasso;

import io.sentry.Sentry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends RecyclerView.Adapter {
  /**
   * Holds adapter positions, not data values, so entries must be shifted or removed whenever
   * imagePaths loses an item.
   */
  public List<Integer> selectedPositions;
  private Context context;
  private List<String> imagePaths;
  private ActionMenuListener actionListener;
  private OnEmptyDataListener emptyListener;
  private Boolean selectAll;
  /**
   * Indexed in step with imagePaths but may be shorter; positions with no status entry are bound
   * without changing their state.
   */
  private List<ThumbnailStatus> statuses;
  /**
   * Original paths gathered by retry taps made through this adapter; the whole list is passed to
   * AppPreferences on each retry.
   */
  private List<String> retryPaths = new ArrayList<>();
  private View gridItemView;
  private OnRetryListener retryListener;

  public ImageGridAdapter(final Context context,
                          List<String> imagePaths,
                          ActionMenuListener actionListener,
                          OnEmptyDataListener emptyListener,
                          Boolean selectAll,
                          List<ThumbnailStatus> statuses,
                          OnRetryListener retryListener
                         ) {
    this.context = context;
    this.imagePaths = imagePaths;
    this.actionListener = actionListener;
    this.selectAll = selectAll;
    // emptyListener must be set before the select-all loop, because getItemCount calls it when
    // imagePaths is empty.
    this.emptyListener = emptyListener;
    this.statuses = statuses;
    this.retryListener = retryListener;

    selectedPositions = new ArrayList<>();

    // selectAll is unboxed here, so it must not be null; when true, every position starts out
    // selected.
    if (selectAll) {
      for (int i = 0; i < getItemCount(); i++) {
        selectedPositions.add(i);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    gridItemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.home_fragment_images_in_grid, parent, false);
    return new GridImageViewHolder(gridItemView);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    final GridImageViewHolder newHolder = (GridImageViewHolder) holder;
    // The holder's adapter position is used instead of the position argument, and the same is true
    // for every click handler below.
    Picasso.with(context).load(imagePaths.get(newHolder.getAdapterPosition())).fit().centerCrop().into(newHolder.image);

    if (!selectedPositions.isEmpty()) {
      if (selectedPositions.contains(newHolder.getAdapterPosition())) {
        newHolder.selectFrame.setVisibility(View.VISIBLE);
        newHolder.image.setAlpha(0.7f);
      } else {
        newHolder.selectFrame.setVisibility(View.GONE);
        newHolder.image.setAlpha(1.0f);
      }
    } else {
      newHolder.selectFrame.setVisibility(View.GONE);
      newHolder.image.setAlpha(1.0f);
    }

    // Only rows covered by the statuses list get a loading, ready or retry state; the bounds check
    // avoids an IndexOutOfBoundsException.
    if (newHolder.getAdapterPosition() < statuses.size()) {
      if (statuses.get(newHolder.getAdapterPosition()) == ThumbnailStatus.NO_THUMBNAIL) {
        showLoading(newHolder);
      } else if (statuses.get(newHolder.getAdapterPosition()) == ThumbnailStatus.RECEIVED) {
        showReady(newHolder);
      } else {
        showRetry(newHolder);
      }
    }

    newHolder.image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap toggles the image: if it is selected it is deselected, otherwise it is selected.
        if (selectedPositions.contains(newHolder.getAdapterPosition())) {
          int pos = newHolder.getAdapterPosition();
          // indexOf changes the value into a list index, so remove(int) drops that entry rather
          // than the element at index pos.
          selectedPositions.remove(selectedPositions.indexOf(pos));
          newHolder.selectFrame.setVisibility(View.GONE);
          newHolder.image.setAlpha(1.0f);

          // No images selected hides the menu, one sends that image's path, and more than one
          // sends null.
          if (selectedPositions.size() == 0) {
            actionListener.showActionMenu(selectedPositions.size(), null);
          } else if (selectedPositions.size() == 1) {
            try {
              actionListener.showActionMenu(selectedPositions.size(), imagePaths.get(selectedPositions.get(0)));
            } catch (Exception e) {
              e.printStackTrace();
              Sentry.capture(e);
            }
          } else {
            actionListener.showActionMenu(selectedPositions.size(), null);
          }
        } else {
          int pos = newHolder.getAdapterPosition();
          // getAdapterPosition returns -1 (NO_POSITION) while the item is being laid out or
          // removed, and such taps are ignored.
          if (pos >= 0) {
            selectedPositions.add(pos);
            newHolder.selectFrame.setVisibility(View.VISIBLE);
            newHolder.image.setAlpha(0.7f);

            if (selectedPositions.size() > 1) {
              actionListener.showActionMenu(selectedPositions.size(), null);
            } else {
              try {
                actionListener.showActionMenu(selectedPositions.size(), imagePaths.get(newHolder.getAdapterPosition()));
              } catch (Exception e) {
                e.printStackTrace();
                Sentry.capture(e);
              }
            }
          }
        }
        // Rebinding every row refreshes the selection frame on all images, not just the one
        // tapped.
        notifyDataSetChanged();
      }
    });

    newHolder.retryLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alertDialog);
        builder.setPositiveButton(context.getString(R.string.retry).toUpperCase(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Guards against NO_POSITION in case the row was removed while the dialog was open.
            if (newHolder.getAdapterPosition() >= 0) {
              // The NO_THUMBNAIL status is saved to storage and in memory, so the row shows
              // loading at once and stays that way after reloads.
              PresetDataManager.getInstance().saveThumbnailsStatus(context, imagePaths.get(newHolder.getAdapterPosition()), ThumbnailStatus.NO_THUMBNAIL.getValue());
              statuses.set(newHolder.getAdapterPosition(), ThumbnailStatus.NO_THUMBNAIL);
              retryPaths.add(ImageFileManager.getInstance().getOriginalPath(imagePaths.get(newHolder.getAdapterPosition())));
              AnalyticsManager.getInstance().trackRetryImageTapped(context, new File(ImageFileManager.getInstance().getOriginalPath(imagePaths.get(newHolder.getAdapterPosition()))).getName());
              AppPreferences.getInstance().addPaths(context, retryPaths);

              // The service is started only when it is not already running; a running service is
              // expected to pick up the paths saved just above.
              if (!AppUtils.getInstance().isServiceRunning(context, SaveImageService.class)) {
                Intent intent = new Intent(context, SaveImageService.class);
                intent.putExtra("where", "Retry");
                context.startService(intent);
              }

              notifyDataSetChanged();
              dialog.cancel();
              retryListener.onRetryTappedListener();
            }
          }
        });

        builder.setNegativeButton(context.getString(R.string.delete).toUpperCase(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (newHolder.getAdapterPosition() >= 0) {
              List<String> list = new ArrayList<>();
              String fileName = imagePaths.get(newHolder.getAdapterPosition()).contains("file://") ? new File(imagePaths.get(newHolder.getAdapterPosition()).replace("file://", "")).getName() : new File(imagePaths.get(newHolder.getAdapterPosition())).getName();
              list.add(fileName);
              ImageFileManager.getInstance().deleteImageFolder(imagePaths.get(newHolder.getAdapterPosition()));
              // The position is saved before the removal because shiftAfterRemoval needs the index
              // that was removed.
              int pos = newHolder.getAdapterPosition();
              // Removes by value, so if the list has duplicate paths the first match is removed.
              imagePaths.remove(imagePaths.get(newHolder.getAdapterPosition()));
              AnalyticsManager.getInstance().trackPhotoDeleted(context, selectedPositions.size(), list, true);
              // Keeps statuses and selectedPositions in line with the shortened imagePaths.
              shiftAfterRemoval(pos);
              notifyItemRemoved(newHolder.getAdapterPosition());
              dialog.cancel();
            }
          }
        });

        builder.setTitle(R.string.warning);
        builder.setMessage(context.getString(R.string.image_retry_delete_title));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
      }
    });

    // While an image is processing, taps on its overlay only show a toast.
    newHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Toast.makeText(context, context.getString(R.string.photo_in_progress), Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override
  public int getItemCount() {
    // Fires the empty callback on every count request while the list is empty, so the listener can
    // run many times.
    if (imagePaths.size() <= 0) {
      emptyListener.emptyDataSource();
    }
    return imagePaths.size();
  }

  /**
   * Drops pos from the status and selection lists and moves later selected positions down by one;
   * for example, selection [1, 4, 6] with pos 4 becomes [1, 5].
   */
  private void shiftAfterRemoval(int pos) {
    if (pos < statuses.size()) {
      statuses.remove(pos);
    }
    // Integer.valueOf makes this remove(Object), which removes the value pos and not the entry at
    // that index.
    selectedPositions.remove(Integer.valueOf(pos));
    for (int j = 0; j < selectedPositions.size(); j++) {
      if (selectedPositions.get(j) > pos) {
        selectedPositions.set(j, selectedPositions.get(j) - 1);
      }
    }
  }

  /**
   * Sorting in descending order keeps the remaining indexes valid while removing. For example,
   * with [2, 5] selected, 5 goes before 2. On the first folder that fails to delete, the method
   * returns at once, drops only the removed images from the selection, and returns true only if an
   * earlier image was already removed.
   */
  public boolean deleteSelectedImages() {
    // File names of the original images, gathered for the deletion analytics event.
    List<String> list = new ArrayList<>();
    boolean wasDeleted = false;
    // Because the selection is sorted in descending order, the first removedCount entries are
    // exactly the images removed so far.
    int removedCount = 0;
    Collections.sort(selectedPositions, Collections.<Integer>reverseOrder());
    for (int i : selectedPositions) {
      list.add(new File(ImageFileManager.getInstance().getOriginalPath(imagePaths.get(i))).getName());
      if (ImageFileManager.getInstance().deleteImageFolder(imagePaths.get(i))) {
        imagePaths.remove(i);
        if (i < statuses.size()) {
          statuses.remove(i);
        }
        removedCount++;
        wasDeleted = true;
      } else {
        // Announces only the images already removed and drops them from the selection; the image
        // that failed and any not yet tried stay selected.
        for (int r : selectedPositions.subList(0, removedCount)) {
          notifyItemRemoved(r);
        }
        selectedPositions.subList(0, removedCount).clear();
        if (wasDeleted) {
          return wasDeleted;
        } else {
          return wasDeleted;
        }
      }
    }

    if (wasDeleted) {
      // Sent only after every selected image was removed, so the count equals the number deleted.
      AnalyticsManager.getInstance().trackPhotoDeleted(context, selectedPositions.size(), list, false);
    }

    // Positions are announced in descending order, so each one is still valid for the adapter when
    // its removal is reported.
    for (int i : selectedPositions) {
      notifyItemRemoved(i);
    }
    selectedPositions.clear();
    return wasDeleted;
  }

  private class GridImageViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    RelativeLayout selectFrame;
    LottieAnimationView progressBar;
    RelativeLayout progressLayout;
    RelativeLayout retryLayout;
    LottieAnimationView backLoader;

    public GridImageViewHolder(View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.imgGridImage);
      selectFrame = itemView.findViewById(R.id.lytSelectFrame);
      progressBar = itemView.findViewById(R.id.progressBar);
      progressLayout = itemView.findViewById(R.id.lytProgress);
      retryLayout = itemView.findViewById(R.id.lytRetry);
      backLoader = itemView.findViewById(R.id.imgBackLoader);
    }
  }

  private void showLoading(final GridImageViewHolder holder) {
    holder.backLoader.setVisibility(View.VISIBLE);
    holder.progressLayout.setVisibility(View.VISIBLE);
    holder.progressBar.setVisibility(View.VISIBLE);
    holder.retryLayout.setVisibility(View.GONE);
    holder.progressBar.playAnimation();
    holder.image.setAlpha(0.5f);
    holder.image.setClickable(false);
  }

  private void showReady(final GridImageViewHolder holder) {
    holder.backLoader.setVisibility(View.VISIBLE);
    holder.progressLayout.setVisibility(View.GONE);
    holder.progressBar.setVisibility(View.GONE);
    holder.retryLayout.setVisibility(View.GONE);
    holder.progressBar.cancelAnimation();
    holder.image.setAlpha(1.0f);
    holder.image.setClickable(true);
  }

  private void showRetry(final GridImageViewHolder holder) {
    holder.backLoader.setVisibility(View.GONE);
    holder.progressLayout.setVisibility(View.GONE);
    holder.progressBar.setVisibility(View.GONE);
    holder.retryLayout.setVisibility(View.VISIBLE);
    holder.progressBar.playAnimation();
    holder.image.setAlpha(0.5f);
    holder.image.setClickable(false);
  }

  public void exportSelected() {
    ProgressDialogManager.getInstance().showLoadingDialog(context);

    for (int i = 0; i < selectedPositions.size(); i++) {
      String image = imagePaths.get(selectedPositions.get(i));
      if (image.contains("file://")) {
        image = image.replace("file://", "");

        try {
          String presetPlan = "";

          Map<String, Object> adjustments = PresetDataManager.getInstance().readPresetInfo(image);

          // The && chain stops early, so consumeQuota is called only when premium data exists and
          // getOwn() is not 1; a true result shows the referral dialog instead of exporting this
          // image.
          boolean quotaViaMinusPermitted = AppPreferences.getInstance() != null &&
                  AppPreferences.getInstance().fetchPremium(context) != null &&
                  AppPreferences.getInstance().fetchPremium(context).getOwn() != 1 &&
                  AppPreferences.getInstance().consumeQuota(AppPreferences.LimitType.PHOTO_EXPORT, context);

          if (quotaViaMinusPermitted) {
            // context must be a MainActivity here, otherwise the cast throws ClassCastException.
            FragmentManager supportFragmentManager = ((MainActivity) context).getSupportFragmentManager();
            ReferralDialog referralDialog = new ReferralDialog();
            Bundle args = new Bundle();
            args.putString("screenName", "5EXPORT");
            if (adjustments.containsKey("presetCode") && adjustments.get("presetCode") != null) {
              args.putString("presetCode", String.valueOf(adjustments.get("presetCode")));
            }
            if (adjustments.containsKey("collectionName") && adjustments.get("collectionName") != null) {
              args.putString("collectionName", String.valueOf(adjustments.get("collectionName")));
            }
            referralDialog.setArguments(args);
            referralDialog.show(supportFragmentManager, "REFERRAL_FRAGMENT");
          } else {
            // True only for the last selected index, so saveImageToGallery can tell the final
            // image of the batch apart.
            boolean lastIteration = i == (selectedPositions.size() - 1);
            ImageSaver.getInstance().saveImageToGallery(context, image, lastIteration);

            PresetDataManager.getInstance().readAdjustments(image);
            String originalPath = ImageFileManager.getInstance().getOriginalPath(image);

            if (adjustments.containsKey("presetPlan") && adjustments.get("presetPlan") != null) {
              presetPlan = String.valueOf(adjustments.get("presetPlan"));
            }

            refreshAfterExport(context, ImageFileManager.getInstance().getFinalPath(image));

            // The export event takes its preview item and filters from the shared EditSession, not
            // from this image's adjustments map.
            AnalyticsManager.getInstance().logExport(context,
                    EditSession.getInstance().getPreviewItem(),
                    new File(originalPath).getName(),
                    EditSession.getInstance().getProcessor().getFilters(),
                    "Normal",
                    "Gallery"
            );
          }
        } catch (IOException e) {
          Sentry.capture(e);
          e.printStackTrace();
        }
      }
    }

    // After a 1000 ms delay the dialog is closed, the menu is hidden, and the selection is cleared
    // and rebound; new Handler() needs the calling thread to have a Looper.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ProgressDialogManager.getInstance().dismissLoadingDialog();
        actionListener.showActionMenu(0, "");   //hide menu
        selectedPositions.clear();
        notifyDataSetChanged();
      }
    }, 1000);
  }

  /**
   * Runs the preset processor on the exported image's final path with the premium flag, then
   * resets the shared EditSession processor and file store before the next image.
   */
  private void refreshAfterExport(Context context, String finalPath) {
    PresetProcessor.create().process(
            ImageFileManager.getInstance().getFinalPath(finalPath),
            AppPreferences.getInstance().isPremium(context),
            context);

    EditSession.getInstance().resetProcessor(context);
    EditSession.getInstance().initFileStore(context);
  }
}
