/*
 * Fills one warning row: the icon tint by importance, a date range, an optional list of affected
 * lines and the message. The language and whether lines are shown are fixed when the factory is
 * built, and they apply to every row it binds. ViewHolder looks up the four views once so that
 * binding only sets their contents.
 */
package gal.xunta.transportepublico.tpgal.view.warning;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionList;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityLanguage;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteWarning;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteWarningLine;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

public class ViewHolderFactoryWarning extends ViewHolderFactorySuper<EntityRemoteWarning, ViewHolderFactoryWarning.ViewHolder> {

    private EntityLanguage language;
    /**
     * When false, the lines view is hidden for every row, even for warnings that list lines.
     */
    private boolean showLines;

    /**
     * Protected, so only subclasses and classes in this package, such as FragmentWarnings, can
     * build it.
     */
    protected ViewHolderFactoryWarning(EntityLanguage language, boolean showLines) {
        super(R.layout.tpgal_view_holder_warning, EntityRemoteWarning.class);

        this.language = language;
        this.showLines = showLines;
    }

    @Override
    public ViewHolder onViewHolderCreate(View view) {

        return new ViewHolder(view);
    }

    @Override
    public void onViewHolderBind(ViewHolder viewHolder, EntityRemoteWarning entity,
                                 ViewHolderListener viewHolderListener) {

        // Important warnings get a red icon; the rest get a fixed ARGB colour constant.
        if (entity.isImportant()) {
            ImageViewCompat.setImageTintList(viewHolder.imageViewIcon, ColorStateList.valueOf(Color.RED));
        }
        else {
            ImageViewCompat.setImageTintList(viewHolder.imageViewIcon, ColorStateList.valueOf(0xffd18c35));
        }

        // The text is "start - end", or just "start" when there is no end. It is empty when there
        // is no start, even if an end date exists.
        String startDate = ExtensionDate.toDaySlashMonthSlashYear(entity.getStartDate());
        String endDate = ExtensionDate.toDaySlashMonthSlashYear(entity.getEndDate());
        viewHolder.textViewDate.setText(startDate != null ?
                startDate + (endDate != null ? " - " + endDate : "") : "");

        // The line names are each prefixed with "- " and joined by newlines, so lines A and B give
        // "- A\n- B". A null or empty list hides the view, so an earlier row's text never shows
        // through.
        if (showLines && entity.getLines() != null && entity.getLines().size() > 0) {
            viewHolder.textViewLines.setText(
                    ExtensionList.joinToString(
                            ExtensionList.map(
                                    entity.getLines(),
                                    new ExtensionList.Mapper<EntityRemoteWarningLine, String>() {

                                        @Override
                                        public String map(EntityRemoteWarningLine item) {
                                            return "- " + item.getName();
                                        }
                                    }),
                            "\n")
            );
            viewHolder.textViewLines.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewLines.setVisibility(View.GONE);
        }

        // The message is taken in the factory's language, not the one currently stored in
        // preferences.
        viewHolder.textViewMessage.setText(entity.getMessage(language));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageViewIcon;
        private TextView textViewDate;
        private TextView textViewLines;
        private TextView textViewMessage;

        public ViewHolder(View itemView) {
            super(itemView);

            imageViewIcon = itemView.findViewById(R.id.imageViewIcon);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            textViewLines = itemView.findViewById(R.id.textViewLines);
            textViewMessage = itemView.findViewById(R.id.textViewMessage);
        }
    }
}
