/*
 * Renders the session's edits at full resolution and writes the result into outputDir under the
 * bare "_exported.jpg" name. export decodes the session original, applies the selected preset LUT,
 * blends it with the unfiltered image when strength is adjusted, and splits the image into tiles
 * of at most 1024 pixels a side. Each tile goes through a GPUImage filter group built from the
 * pipeline's filters, and the tiles are redrawn onto one canvas. The original file, preset and
 * strength come from EditSession.getInstance(), which must be set with an initialized file store,
 * while the filters come from the pipeline copy taken at construction.
 */
package com.rennera.refactor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Size;

import com.annimon.stream.Stream;
import com.rennera.R;
import com.rennera.luts.LutThumbnailProcessor;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.refactor.processing.FilterOperation;
import com.rennera.refactor.processing.FilterPipeline;
import com.rennera.utils.ImageFileManager;

import io.reactivex.Single;

import java.io.File;

public class TiledExporter {

    private Context context;
    /**
     * Shared by computeTileGrid, splitIntoTiles and mergeTiles; all three must use the same value
     * for offsets and tile sizes to line up.
     */
    private static int tileSize = 1024;

    private File outputDir;
    private FilterPipeline processor;

    public TiledExporter(FilterPipeline processor, File outputDir, Context context) {
        // Filters used in renderTiles come from this copy, not from whatever pipeline the session
        // holds when the export runs.
        this.processor = processor.copy();
        this.outputDir = outputDir;
        this.context = context;
    }

    /**
     * subscribeOn moves subscription of the whole upstream onto the io scheduler, so decoding,
     * LUT, blending and tile rendering all run there, followed by the save.
     */
    public Single<File> export() {
        Single<Bitmap> editedBitmap = loadEditedBitmap();


        return editedBitmap.flatMap(this::applyOperationsAsync)
                           .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                   .map(this::saveExportedImage);

    }

    private File saveExportedImage(Bitmap bitmap) {
        File file = new File(outputDir, EditSession.SessionFile.EXPORTED_IMAGE.getSuffix());
        if(file.exists()) {
            file.delete();
        }
        File out = ImageFileManager.getInstance().saveBitmapToFile(bitmap, file);
        return out;
    }

    /**
     * The subscribeOn here adds nothing, since export already subscribes on io.
     */
    private Single<Bitmap> applyOperationsAsync(Bitmap in) {
        return Single.just(in)
           .subscribeOn(io.reactivex.schedulers.Schedulers.io())
           .map((bitmap) -> renderTiles(bitmap));
    }

    private Single<Bitmap> loadEditedBitmap() {
        return Single.just(1)
                .map(TiledExporter::getOriginalFile)
                .map(this::decodeWithPreset)
                .map(this::composeLayers);
    }

    private static File getOriginalFile(Integer i) throws Exception {
       return EditSession.getInstance().getOriginalFile();
    }

    /**
     * Returns the LUT-applied image first and the base image second. With no preset selected, both
     * elements are the same decoded original. When sholdShowFix is true, the bundled fixed
     * thumbnail replaces the base before the LUT is applied.
     */
    private android.support.v4.util.Pair<Bitmap, Bitmap> decodeWithPreset(File source) throws Exception {

        LutThumbnailProcessor utils = new LutThumbnailProcessor(context, source.getAbsolutePath());
        Bitmap backgroundImage = BitmapFactory.decodeFile(source.getAbsolutePath());
        PreviewsItem previewItem = EditSession.getInstance()
                                              .getDocument().getSelectedPreset();
        if(previewItem == null) return new android.support.v4.util.Pair<Bitmap, Bitmap>(backgroundImage,backgroundImage);

            if(previewItem.sholdShowFix(context)) {
                backgroundImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_fixed );

            }


        Bitmap lutImage = utils.loadLutFile(previewItem.getPresetCode());


        return new android.support.v4.util.Pair<Bitmap, Bitmap>(utils.applyLut(backgroundImage, lutImage), backgroundImage);
    }

    /**
     * decodeWithPreset puts the LUT result first and the unfiltered image second. layers[1], built
     * from in.first, is drawn on top with alpha getStrength(), on a canvas sized to layers[1]'s
     * intrinsic size.
     */
    private Bitmap composeLayers(android.support.v4.util.Pair<Bitmap, Bitmap> in) throws Exception {
        Bitmap fgImage = in.second;
        Bitmap backgroundImage = in.first;
        // When strength is not adjusted, the LUT result is returned unblended. Drawable.setAlpha
        // takes 0 to 255, so 255 would show only the LUT layer.
        if(EditSession.getInstance().getProcessor().isStrengthAdjusted()) {
            Drawable[] layers = {new BitmapDrawable(context.getResources(), fgImage),
                    new BitmapDrawable(context.getResources(), backgroundImage)
            };
            layers[1].setAlpha(EditSession.getInstance().getProcessor().getStrength());
            LayerDrawable ld = new LayerDrawable(layers);
            Bitmap bitmap = Bitmap.createBitmap(layers[1].getIntrinsicWidth(), layers[1].getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            ld.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            ld.draw(canvas);
            return bitmap;
        }

        return in.first;
    }

    /**
     * Tiles are indexed [column][row], and each is cut at a multiple of tileSize. Example:
     * 2500x1100 gives a 3x2 grid whose last column is 452 wide and last row 76 high, so no cut
     * passes the image edge.
     */
    public android.support.v4.util.Pair<Bitmap[][], Size> splitIntoTiles(Bitmap image) {
        android.support.v4.util.Pair<Size[][], Size> meta = computeTileGrid(new Size(image.getWidth(), image.getHeight()));
        Size[][] sizes = meta.first;
        Size gridSize = meta.second;
        Bitmap[][] tiles = new Bitmap[gridSize.getWidth()][gridSize.getHeight()];
        for(int x = 0; x<gridSize.getWidth(); x++) {
            int offsetX = tileSize * x;
            for(int y = 0; y<gridSize.getHeight(); y++) {
                int offsetY = tileSize * y;
                tiles[x][y] = Bitmap.createBitmap(image, offsetX, offsetY,
                        sizes[x][y].getWidth(),
                        sizes[x][y].getHeight());

            }
        }
        return new android.support.v4.util.Pair<Bitmap[][], Size>(tiles , gridSize);
    }



    /**
     * The grid is recomputed from imageSize, so tiles must have the layout splitIntoTiles produced
     * for that size. The output uses ARGB_4444, and each tile is drawn at its column and row
     * offset.
     */
    public Bitmap mergeTiles(Bitmap[][] tiles, Size imageSize) {
        android.support.v4.util.Pair<Size[][], Size> meta = computeTileGrid(imageSize);
        Size[][] sizes = meta.first;
        Size gridSize = meta.second;

        Bitmap out = Bitmap.createBitmap(imageSize.getWidth(), imageSize.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(out);
        for(int x = 0; x<gridSize.getWidth(); x++) {
            int offsetX = tileSize * x;
            for(int y = 0; y<gridSize.getHeight(); y++) {
                int offsetY = tileSize * y;

                Size tileSize = sizes[x][y];
                canvas.drawBitmap(tiles[x][y], offsetX, offsetY, null);
            }
        }
        return out;
    }


    /**
     * Builds a new GPUImage and filter group per tile and adds the pipeline's filters in list
     * order. The renders keep the tile grid's shape for mergeTiles.
     */
    private Bitmap renderTiles(Bitmap rawBitmap) {

        android.support.v4.util.Pair<Bitmap[][], Size> meta = splitIntoTiles(rawBitmap);
        Bitmap[][] tiles = meta.first;
        Bitmap[][] renders = new Bitmap[meta.second.getWidth()][meta.second.getHeight()];

        for(int x = 0; x<meta.second.getWidth(); x++) {
            for(int y = 0; y<meta.second.getHeight(); y++) {
                jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
                gpuImage.setImage(tiles[x][y]);
                jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup();

                Stream.of(processor.getFilters())
                  .forEach(filterOp -> applyTileOperations( filter, filterOp));

                gpuImage.setFilter(filter);
                gpuImage.requestRender();
                gpuImage.getBitmapWithFilterApplied();
                Bitmap render = gpuImage.getBitmapWithFilterApplied();
                renders[x][y] = render;
            }
        }
        return mergeTiles(renders, new Size(rawBitmap.getWidth(), rawBitmap.getHeight()));
    }

    private static void applyTileOperations(jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup filter, FilterOperation filterOp) {
        filter.addFilter(filterOp.getFilter());
    }


    /**
     * Ceiling division per axis: 2048 gives 2 tiles of 1024, while 2049 gives 3, the last 1 pixel
     * wide. Only the final column or row is trimmed to the remainder, and a zero dimension gives
     * an empty grid.
     */
    public android.support.v4.util.Pair<Size[][], Size> computeTileGrid(Size imageSize) {
        int gridWidth = imageSize.getWidth() % tileSize == 0 ? imageSize.getWidth() / tileSize : imageSize.getWidth() / tileSize + 1;
        int gridHeight = imageSize.getHeight() % tileSize == 0 ? imageSize.getHeight() / tileSize : imageSize.getHeight() / tileSize + 1;
        Size[][] sizes = new Size[gridWidth][gridHeight];
        for(int x = 0; x<gridWidth; x++) {
            for(int y =0; y<gridHeight; y++) {
                int width = x == gridWidth - 1 && imageSize.getWidth() % tileSize != 0 ?
                                imageSize.getWidth() % tileSize : tileSize;
                int height = y == gridHeight - 1 && imageSize.getHeight() % tileSize != 0 ?
                                imageSize.getHeight() % tileSize : tileSize;
                Size size = new Size(width, height);
                sizes[x][y] = size;
            }
        }
        return new android.support.v4.util.Pair<Size[][], Size>(sizes, new Size(gridWidth, gridHeight));
    }
}
