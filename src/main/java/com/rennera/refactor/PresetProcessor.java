/*
 * Builds the ImageState for an image path: its thumb, result, source and cache URIs come from
 * ImageFileManager, and its preset lists come from the preset data JSON read for the original
 * image. Presets whose codes match AppPreferences.getPreviews() become the extras list and are
 * removed from the main list, and both lists are sorted through FavoritesFragment.applySortOrder.
 * The instance's showFix flag is set by process or createTask before loadPresets reads it. It
 * decides whether plans are marked FREE from the preference list and items are kept by
 * sholdShowFix, or FREE plans are rewritten as PREMIUM.
 */
package com.rennera.refactor;

import android.content.Context;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.refactor.fragment.FavoritesFragment;
import com.rennera.refactor.state.ImageState;
import com.rennera.refactor.state.PreviewLists;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ImageFileManager;
import com.rennera.utils.PresetDataManager;
import com.rennera.utils.models.JsonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PresetProcessor {
    /**
     * Read by loadPresets and isVisible; stays false when buildRequest or buildPresetRequest is
     * called on a fresh instance without process or createTask.
     */
    boolean showFix = false;

    public static PresetProcessor create() {
        return new PresetProcessor();
    }

    /**
     * Registers a new EditSession as the shared instance, then attaches the built ImageState to
     * whatever getInstance returns.
     */
    public void process(String path, boolean showFix, Context context) {
        // Assigned before buildRequest because loadPresets branches on it.
        this.showFix = showFix;

        EditSession document = new EditSession(showFix);
        document.setInstance(document);

        ImageState request = buildRequest(path, context);

        EditSession.getInstance().setDocument(request);
    }

    public ImageState buildRequest(String path, Context context) {
        ImageState params = new ImageState();
        // The thumb URI is the parent directory of the path, e.g. "/a/b/img.jpg" gives "/a/b".
        params.setThumbUri(Uri.parse(new File(path).getParent()));

        Uri imageUri = Uri.parse(path);
        params.setResultUri(ImageFileManager.getInstance().getFinalUri(imageUri));
        params.setSourceUri(ImageFileManager.getInstance().getOriginalUri(imageUri));

        params.setCacheUri(ImageFileManager.getInstance().getWorkspaceUri(imageUri));
        params.setPreviewLists(loadPresets(path,context));

        return params;
    }

    /**
     * Builds the same ImageState as buildRequest, parsing the uri string again for each derived
     * URI.
     */
    public ImageState buildPresetRequest(String uri, Context context) {
        ImageState state = new ImageState();
        state.setThumbUri(Uri.parse(new File(uri).getParent()));
        state.setResultUri(ImageFileManager.getInstance().getFinalUri(Uri.parse(uri)));
        state.setSourceUri(ImageFileManager.getInstance().getOriginalUri(Uri.parse(uri)));
        state.setCacheUri(ImageFileManager.getInstance().getWorkspaceUri(Uri.parse(uri)));
        state.setPreviewLists(loadPresets(uri,context));
        return state;
    }

    /**
     * Unlike process, the returned session is not registered as the shared instance.
     */
    public EditSession createTask(boolean showFix, String uri, Context context) {
        this.showFix = showFix;

        EditSession request = new EditSession(showFix);

        request.setDocument(buildPresetRequest(uri, context));

        return request;
    }

    private PreviewLists loadPresets(String uri, Context context) {
        PreviewLists previewLists = new PreviewLists();

        JsonFileModel previewItemList = null;
        // The JSON is looked up by the original URI, not by the given path; a null result leaves
        // previewItemList null.
        JSONObject info=  PresetDataManager.getInstance().readDataJson( ImageFileManager.getInstance().getOriginalUri( Uri.parse(uri)));
        if(info!=null) {
            previewItemList = new GsonBuilder().create().fromJson(info.toString(), JsonFileModel.class);
        }

        // Null when the JSON, its thumbnails or its previews are missing; otherwise this is the
        // model's own list, which removeAll below changes.
        List<PreviewsItem> previews = (previewItemList != null && previewItemList.getThumbnails()!=null && previewItemList.getThumbnails().getPreviews()!=null ?previewItemList.getThumbnails().getPreviews() : null);

        // With null as the seed, the result is null when preferences, owned previews or previews
        // are absent.
        List<PreviewsItem> favorites = filterOwnedPresets(previews, null);
        // exclude favorites from others
        if(favorites != null&& previews !=null) {
            // removeAll relies on PreviewsItem.equals, so every entry equal to an owned one leaves
            // the main list.
            previews.removeAll(favorites);
        }
        List<PreviewsItem> sortedFavorites = FavoritesFragment.applySortOrder(favorites, FavoritesFragment.SortOrder.FAV, context);
        List<PreviewsItem> sortedItems = FavoritesFragment.applySortOrder(previews, FavoritesFragment.SortOrder.OTHERS, context);


        if(!showFix) {
            //remove premium presets
            if(AppPreferences.getInstance() != null && AppPreferences.getInstance().getFreePresets() != null
                    && AppPreferences.getInstance().getFreePresets().getFreePresets() != null && AppPreferences.getInstance().getFreePresets().getFreePresets().size() > 0) {
                // The lambda below needs an effectively final reference to the list.
                final List<PreviewsItem> others = sortedItems;
                // For each free preset code, only the first item with an equal preset code is
                // marked "FREE"; codes with no match change nothing.
                com.annimon.stream.Stream.of(AppPreferences.getInstance().getFreePresets().getFreePresets()).forEach(fp -> {
                    PreviewsItem item = com.annimon.stream.Stream.of(others).filter(preview -> preview.getPresetCode().equals(fp.getCode())).findFirst().orElse(null);
                    if (item != null)
                        item.setPresetPlan("FREE");
                });
            }
            com.annimon.stream.Stream<PreviewsItem> sortedItemss  = com.annimon.stream.Stream.of(sortedItems);
            // toList builds a new list holding only items that isVisible accepts.
            sortedItems = sortedItemss.filter(item -> isVisible(item)).toList();
        }
        else {
            // With showFix set, every favorite or other item whose plan is "FREE" becomes
            // "PREMIUM", so no item keeps a FREE plan.
            com.annimon.stream.Stream.of(sortedFavorites).forEach(fp -> {
                if(fp.getPresetPlan().equals("FREE"))
                    fp.setPresetPlan("PREMIUM");
            });

            com.annimon.stream.Stream.of(sortedItems).forEach(fp -> {
                if(fp.getPresetPlan().equals("FREE"))
                    fp.setPresetPlan("PREMIUM");
            });
        }

        // Items hold the sorted non-favorites; extras hold the sorted favorites.
        previewLists.setItems(sortedItems);
        previewLists.setExtras(sortedFavorites);

        return previewLists;
    }

    private Boolean isVisible(PreviewsItem item) {
        return item.sholdShowFix(showFix);
    }

    /**
     * Compares each preview with each owned preview, so an owned code listed twice adds the
     * matching preview twice.
     */
    private List<PreviewsItem> filterOwnedPresets(List<PreviewsItem> previewItems, List<PreviewsItem> filteredItems) {
        if(AppPreferences.getInstance()!= null && AppPreferences.getInstance().getPreviews() != null && previewItems != null) {
            filteredItems = new ArrayList<>();
            for (PreviewsItem previewItem : previewItems)
                for (PreviewsItem owned : AppPreferences.getInstance().getPreviews()) {
                    if (previewItem.getPresetCode().equals(owned.getPresetCode())) {
                        filteredItems.add(previewItem);
                    }
                }
        }
        return filteredItems;
    }

}
