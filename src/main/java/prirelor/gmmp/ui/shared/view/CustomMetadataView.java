/*
 * Builds rows of text views from a ListItem and fills them with metadata text. populateViews must
 * run first: it removes the old children and inflates a one-, two- or three-column row for each
 * item row. It also applies per-column weight, wrap and marquee tags, and records each row's
 * TextViews in metadataViews. setMetadataModel and setRowText then write text by row and column
 * index into those stored views, and clearText blanks them. computeTextColors turns
 * hasColoredBackground and the current theme into text and accent colors keyed by Android
 * attribute ids, while the transition helpers read or set names on the row views.
 */
package prirelor.gmmp.ui.shared.view;

import app.ranges.IntRange;
import app.ranges.RangesKt;

import prirelor.gmmp.R;
import text.StringUtils;

import styleable.MetadataStyleable;

import app.helpers.ViewHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.afollestad.aesthetic.views.AestheticLinearLayout;

import app.widgets.ListItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import app.util3.DebugLog;
import app.util6.Pair2;

import app.palette.model.ThemeColorScheme;
import app.palette.model.ThemeManager;

import app.text.WeightTag;

import app.collections.ArrayUtils;
import collections.CollectionUtils;
import app.collections.ListUtils;
import collections.MapBuilder;

public final class CustomMetadataView extends AestheticLinearLayout {
  /**
   * Holds one TextView array per added row, in the same order as the child views. A row with no
   * columns, or one whose setup throws, adds no entry, so later entries sit one index lower than
   * their ListItem row.
   */
  public final ArrayList<TextView[]> metadataViews = new ArrayList<>();
  /**
   * Background code read by computeTextColors; it stays 0 unless the XML attribute, populateViews
   * or the setter changes it.
   */
  public int hasColoredBackground;

  public CustomMetadataView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Without attributes the field stays 0 and no colors are computed during construction.
    if (attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, MetadataStyleable.CustomMetadataView, 0, 0);
      hasColoredBackground = typedArray.getInt(0, 0);

      typedArray.recycle();

      computeTextColors();
    }
  }

  /**
   * Blanks the text of every stored view but keeps the rows, so setRowText can fill them again.
   */
  public final void clearText() {
    int rowCount = metadataViews.size();

    for (int i = 0; i < rowCount; i++) {
      TextView[] colViews = metadataViews.get(i);

      for (TextView textView : colViews) {

        if (textView != null) {
          textView.setText("");
        }
      }
    }
  }

  public final LinkedHashMap<Integer, Integer> computeTextColors() {
    ThemeManager themeManager = ThemeManager.ThemeManagerFactory.getInstance(getContext());
    ThemeColorScheme themeColorScheme = themeManager.colorTheme;

    // The window background is the fallback for codes with no case below, such as 0, 4, 8 and 12.
    int backgroundColor = themeColorScheme.windowBackground;

    // Codes 1 to 3 pick a color mode, 5 to 7 the playing palette, 9 to 11 the main palette and 13
    // to 15 the details palette.
    switch (hasColoredBackground) {
      case 1:
        backgroundColor = themeColorScheme.mainColorMode;
        break;
      case 2:
        backgroundColor = themeColorScheme.playingColorMode;
        break;
      case 3:
        backgroundColor = themeColorScheme.detailsColorMode;
        break;
      case 5:
        backgroundColor = themeColorScheme.playingPrimaryColorId;
        break;
      case 6:
        backgroundColor = themeColorScheme.playingPrimaryDarkColorId;
        break;
      case 7:
        backgroundColor = themeColorScheme.playingAccentColorId;
        break;
      case 9:
        backgroundColor = themeColorScheme.mainPrimaryColorId;
        break;
      case 10:
        backgroundColor = themeColorScheme.mainPrimaryDarkColorId;
        break;
      case 11:
        backgroundColor = themeColorScheme.mainAccentColorId;
        break;
      case 13:
        backgroundColor = themeColorScheme.detailsPrimaryColorId;
        break;
      case 14:
        backgroundColor = themeColorScheme.detailsPrimaryDarkColorId;
        break;
      case 15:
        backgroundColor = themeColorScheme.detailsAccentColorId;
        break;
    }

    // A dark background switches both text colors to their inverse variants.
    boolean isDark = themeColorScheme.matchesDark(backgroundColor);

    Map<Integer, Integer> textColorMap;
    if (isDark) {
      textColorMap = MapBuilder.mapOf(new Pair2<>(android.R.attr.textColorPrimary, themeColorScheme.textPrimaryInverse), new Pair2<>(android.R.attr.textColorSecondary, themeColorScheme.textSecondaryInverse));
    } else {
      textColorMap = MapBuilder.mapOf(new Pair2<>(android.R.attr.textColorPrimary, themeColorScheme.textPrimary), new Pair2<>(android.R.attr.textColorSecondary, themeColorScheme.textSecondary));
    }

    Map<Integer, Integer> themeColorMap;

    // This switch groups codes in fours: 1 to 3 and the default use the three color modes, 4 to 7
    // the playing palette, 8 to 11 the main palette and 12 to 15 the details palette. For example,
    // code 8 keeps the window background for the dark check but takes its accent from the main
    // palette.
    switch (hasColoredBackground) {
      case 1:
      case 2:
      case 3:
        themeColorMap = MapBuilder.mapOf(new Pair2<>(android.R.attr.colorAccent, themeColorScheme.detailsColorMode), new Pair2<>(android.R.attr.colorPrimary, themeColorScheme.mainColorMode), new Pair2<>(android.R.attr.colorPrimaryDark, themeColorScheme.playingColorMode));
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        themeColorMap = MapBuilder.mapOf(new Pair2<>(android.R.attr.colorAccent, themeColorScheme.playingAccentColorId), new Pair2<>(android.R.attr.colorPrimary, themeColorScheme.playingPrimaryColorId), new Pair2<>(android.R.attr.colorPrimaryDark, themeColorScheme.playingPrimaryDarkColorId));
        break;
      case 9:
      case 10:
      case 11:
      case 8:
        themeColorMap = MapBuilder.mapOf(new Pair2<>(android.R.attr.colorAccent, themeColorScheme.mainAccentColorId), new Pair2<>(android.R.attr.colorPrimary, themeColorScheme.mainPrimaryColorId), new Pair2<>(android.R.attr.colorPrimaryDark, themeColorScheme.mainPrimaryDarkColorId));
        break;
      case 13:
      case 14:
      case 15:
      case 12:
        themeColorMap = MapBuilder.mapOf(new Pair2<>(android.R.attr.colorAccent, themeColorScheme.detailsAccentColorId), new Pair2<>(android.R.attr.colorPrimary, themeColorScheme.detailsPrimaryColorId), new Pair2<>(android.R.attr.colorPrimaryDark, themeColorScheme.detailsPrimaryDarkColorId));
        break;
      default:
        themeColorMap = MapBuilder.mapOf(new Pair2<>(android.R.attr.colorAccent, themeColorScheme.detailsColorMode), new Pair2<>(android.R.attr.colorPrimary, themeColorScheme.mainColorMode), new Pair2<>(android.R.attr.colorPrimaryDark, themeColorScheme.playingColorMode));
        break;
    }

    // The five attribute keys all differ, so the result holds two text colors and three theme
    // colors, with none overwriting another.
    return MapBuilder.plus(textColorMap, themeColorMap);
  }

  public final int getHasColoredBackground() {
    return hasColoredBackground;
  }

  /**
   * Recomputed on every call, so the result follows the current theme and background code rather
   * than a cached value.
   */
  public final Map<Integer, Integer> getTextColors() {
    return computeTextColors();
  }

  /**
   * Children without a transition name are skipped, so the list can be shorter than the child
   * count.
   */
  public final List<String> getTransitionNames() {
    List<String> transitionNames = new ArrayList<>();

    for (int index : RangesKt.until(0, getChildCount())) {
      View view = getChildAt(index);
      String transitionName = ViewCompat.getTransitionName(view);

      if (transitionName != null) {
        transitionNames.add(transitionName);
      }
    }

    return transitionNames;
  }

  /**
   * Returns every child in order, named or not, in a list sized up front from the index range.
   */
  public final List<View> getTransitionViews() {
    IntRange indices = RangesKt.until(0, getChildCount());
    ArrayList<View> transitionViews = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(indices));

    for (int i : indices) {
      transitionViews.add(getChildAt(i));
    }

    return transitionViews;
  }

  public final void populateViews(ListItem multiTask) {
    // A nonzero item background replaces the current code; zero keeps whatever was set before.
    int multiTaskBackground = multiTask.coloredBackground;

    if (multiTaskBackground != 0) {
      hasColoredBackground = multiTaskBackground;
    }

    // Children and stored arrays are cleared together, so row positions in both stay aligned.
    removeAllViews();
    metadataViews.clear();

    int rowCount = multiTask.count();

    int i = 0;
    while (i < rowCount) {
      int colCount = ((Object[]) multiTask.getRows().get(i)).length;

      // column weights, 1 when a column has no valid weight tag
      Object[] weightColumns = (Object[]) multiTask.getRows().get(i);
      ArrayList<Float> weights = new ArrayList<>(weightColumns.length);
      for (int colIndex = 0; colIndex < weightColumns.length; colIndex++) {
        String column = (String) weightColumns[colIndex];
        // Group 1 of WEIGHT_PATTERN is parsed as a float, so a group reading "2.5" gives weight
        // 2.5; a null group or a NumberFormatException also falls back to 1.
        Matcher matcher = WeightTag.WEIGHT_PATTERN.matcher(column);
        float weight;
        if (matcher.find()) {
          try {
            String key = matcher.group(1);
            if (key != null) {
              weight = Float.parseFloat(key);
            } else {
              weight = 1.0F;
            }
          } catch (NumberFormatException e) {
            weight = 1.0F;
          }
        } else {
          weight = 1.0F;
        }
        weights.add(weight);
      }

      Object[] marqueeColumns = (Object[]) multiTask.getRows().get(i);
      ArrayList<Boolean> marqueeSettings = new ArrayList<>(marqueeColumns.length);
      for (int colIndex = 0; colIndex < marqueeColumns.length; colIndex++) {
        // Only a tag at the very start of the column text counts.
        boolean hasMarqueeTag = StringUtils.startsWith((String) marqueeColumns[colIndex], "<marquee>", false);
        marqueeSettings.add(hasMarqueeTag);
      }

      Object[] wrapColumns = (Object[]) multiTask.getRows().get(i);
      ArrayList<Boolean> wrapSettings = new ArrayList<>(wrapColumns.length);
      for (int colIndex = 0; colIndex < wrapColumns.length; colIndex++) {
        boolean hasWrapTag = StringUtils.startsWith((String) wrapColumns[colIndex], "<wrap>", false);
        wrapSettings.add(hasWrapTag);
      }

      try {
        TextView[] views = new TextView[colCount];

        // A row with zero columns inflates nothing and adds no entry.
        if (colCount != 0) {
          View rowView;
          // Four or more columns also use the three-column layout. Only the first three slots get
          // views, so text for later columns has nowhere to go and setRowText skips it.
          switch (colCount) {
            default:
              rowView = ViewHelper.inflateLayout(this, R.layout.metadata_row_three, false);
              views[0] = rowView.findViewById(R.id.metadata_row_text_1);
              views[1] = rowView.findViewById(R.id.metadata_row_text_2);
              views[2] = rowView.findViewById(R.id.metadata_row_text_3);
              break;
            case 2:
              rowView = ViewHelper.inflateLayout(this, R.layout.metadata_row_two, false);
              views[0] = rowView.findViewById(R.id.metadata_row_text_1);
              views[1] = rowView.findViewById(R.id.metadata_row_text_2);
              break;
            case 1:
              rowView = ViewHelper.inflateLayout(this, R.layout.metadata_row_one, false);
              views[0] = (TextView) rowView;
              break;
          }

          // Weights apply only to rows of two or more columns. Each TextView gets new params that
          // keep its width and height and add the parsed weight, so weights 2 and 1 give the first
          // column twice the second's share of the spare room.
          if (colCount > 1 && colCount == weights.size()) {
            for (int colIndex = 0; colIndex < colCount; colIndex++) {
              TextView textView = views[colIndex];
              if (textView != null) {
                float weight = weights.get(colIndex);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                textView.setLayoutParams(new LinearLayout.LayoutParams(layoutParams.width, layoutParams.height, weight));
              }
            }
          }

          // Columns tagged for wrapping may break onto several lines.
          if (colCount == wrapSettings.size()) {
            for (int colIndex = 0; colIndex < colCount; colIndex++) {
              TextView textView = views[colIndex];
              if (wrapSettings.get(colIndex) && textView != null) {
                textView.setSingleLine(false);
              }
            }
          }

          if (colCount == marqueeSettings.size()) {
            for (int colIndex = 0; colIndex < colCount; colIndex++) {
              TextView textView = views[colIndex];
              // Marquee scrolls a single line and needs the view selected to run.
              if (marqueeSettings.get(colIndex) && textView != null) {
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // -1 repeats the marquee without limit.
                textView.setMarqueeRepeatLimit(-1);
                textView.setSelected(true);
              }
            }
          }

          // The row view and its array are added together, so metadataViews index n matches the
          // nth row added here.
          addView(rowView);
          metadataViews.add(views);
        }
      } catch (Throwable e) {
        // A failure while building one row is logged and that row is left out; the loop goes on
        // with the next row.
        DebugLog.logErrorWithCause("safeRun", e.getMessage(), e);
      }

      ++i;
    }

  }

  public final void setHasColoredBackground(int backgroundType) {
    hasColoredBackground = backgroundType;
  }

  /**
   * Item row i goes to stored row i; item rows that have no stored row are ignored.
   */
  public final void setMetadataModel(ListItem model) {
    int rowCount = model.count();

    int i = 0;
    while (i < rowCount) {
      CharSequence[] row = model.getRow(i);
      setRowText(i, row);
      ++i;
    }

  }

  /**
   * Rows and columns are looked up with getOrNull and skipped when missing, so extra values, or a
   * row index past the stored rows, change nothing.
   */
  public final void setRowText(int rowIndex, CharSequence[] values) {
    int colCount = values.length;

    int i = 0;
    while (i < colCount) {

      TextView[] row = ListUtils.getOrNull(rowIndex, metadataViews);
      if (row != null) {
        int index = i;
        TextView textView = ArrayUtils.getOrNull(index, row);

        if (textView != null) {
          textView.setText(values[i]);
        }
      }

      ++i;
    }

  }

  /**
   * Names follow the child order: prefix "meta" gives "meta0", "meta1" and so on, which
   * getTransitionNames then reads back.
   */
  public final void setTransitionNames(String prefix) {
    int childCount = getChildCount();

    for (int i = 0; i < childCount; i++) {
      getChildAt(i).setTransitionName(prefix + i);
    }

  }
}
