/*
 * Shows a list of share rows in a RecyclerView. Each ShareRowItem becomes a row with name, email
 * and permission text, and owner rows show an owner label in place of the settings group.
 * ListAdapter keeps the current list and uses ItemDiffCallback to work out what changed when a new
 * list is submitted. For each position, getItemViewType returns a ViewType index,
 * onCreateViewHolder turns that index back into its constant, which inflates and wraps the row,
 * and onBindViewHolder hands the item to the holder's bind. Only the ROW kind is handled; any
 * other item kind throws in getItemViewType.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.i_2;

import da.g_2;

import databinding.ShareItemRowBinding;

import kotlin.NoWhenBranchMatchedException;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import tw.welvivel.Yating.Transcriber.R;

public final class TranscriptShareAdapter extends ListAdapter<ShareModels.ShareItem, TranscriptShareAdapter.ShareViewHolder> {

    /**
     * Each constant acts as a factory for its own holder. The view type passed to RecyclerView is
     * the constant's ordinal, and onCreateViewHolder indexes values() with it, so the two stay in
     * step even if constants are reordered.
     */
    public enum ViewType {
        ROW {
            @NotNull
            @Override
            public ShareViewHolder createViewHolder(@NotNull final ViewGroup parent) {
                g_2.g(parent, "parent");
                // attachToRoot is false because RecyclerView adds item views itself; parent is
                // passed only so the row's layout params are resolved against it.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_row, parent, false);
                // Each required child is looked up in turn; missingId names the first one not found
                int missingId = R.id.share_divider_middle;
                // The divider, guideline and more-image views are only checked for presence and
                // are not kept in the binding or used by the holder.
                if (i_2.b(view, R.id.share_divider_middle) != null) {
                    missingId = R.id.share_guideline_right;
                    if ((Guideline) i_2.b(view, R.id.share_guideline_right) != null) {
                        missingId = R.id.share_individual_email_text;
                        TextView emailText = (TextView) i_2.b(view, R.id.share_individual_email_text);
                        if (emailText != null) {
                            missingId = R.id.share_individual_name_text;
                            TextView nameText = (TextView) i_2.b(view, R.id.share_individual_name_text);
                            if (nameText != null) {
                                missingId = R.id.share_individual_permission_more_image;
                                if ((ImageView) i_2.b(view, R.id.share_individual_permission_more_image) != null) {
                                    missingId = R.id.share_individual_permission_owner_text;
                                    TextView permissionOwnerText = (TextView) i_2.b(view, R.id.share_individual_permission_owner_text);
                                    if (permissionOwnerText != null) {
                                        missingId = R.id.share_individual_permission_text;
                                        TextView permissionText = (TextView) i_2.b(view, R.id.share_individual_permission_text);
                                        if (permissionText != null) {
                                            missingId = R.id.share_individual_setting_group;
                                            Group settingGroup = (Group) i_2.b(view, R.id.share_individual_setting_group);
                                            if (settingGroup != null) {
                                                // The inflated root is cast to ConstraintLayout, so
                                                // the row layout's root must be one or this throws
                                                // ClassCastException.
                                                ShareItemRowBinding v = new ShareItemRowBinding((ConstraintLayout) view, emailText,
                                                        nameText, permissionOwnerText, permissionText, settingGroup);
                                                return new ShareRowViewHolder(v);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when some lookup failed; missingId still holds the ID set just
                // before that lookup. For example, if the name text is absent, the message ends
                // with the resource name of share_individual_name_text.
                String resourceName = view.getResources().getResourceName(missingId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
        };

        /**
         * Fixed to the ordinal so that ViewType.values()[index] always gives back the same
         * constant.
         */
        public final int index = ordinal();

        ViewType() {
        }

        @NotNull
        public abstract ShareViewHolder createViewHolder(ViewGroup parent);
    }

    public TranscriptShareAdapter() {
        super(new ItemDiffCallback());
    }

    /**
     * A null item fails requireNonNull with NullPointerException, and any ShareItem other than
     * ShareRowItem throws NoWhenBranchMatchedException, so every listed item must be a row item.
     */
    @Override
    public int getItemViewType(final int position) {
        final ShareModels.ShareItem item = getItem(position);
        Objects.requireNonNull(item);
        if (!(item instanceof ShareModels.ShareItem.ShareRowItem)) {
            throw new NoWhenBranchMatchedException();
        }
        return ViewType.ROW.index;
    }

    @NonNull
    @Override
    public ShareViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // viewType must be an index produced by getItemViewType; any other value falls outside
        // values() and throws ArrayIndexOutOfBoundsException.
        return ViewType.values()[viewType].createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull final ShareViewHolder holder, final int position) {
        holder.bind(getItem(position));
    }

    public abstract static class ShareViewHolder extends RecyclerView.ViewHolder {

        public ShareViewHolder(final View itemView) {
            super(itemView);
        }

        public abstract void bind(@NonNull ShareModels.ShareItem itemData);
    }

    /**
     * Keeps the five views that bind writes, taken from the binding once at creation so they are
     * not looked up again each time the holder is rebound.
     */
    public static final class ShareRowViewHolder extends ShareViewHolder {

        public final TextView nameText;
        public final TextView emailText;
        public final TextView permissionText;
        public final TextView permissionOwnerText;
        public final Group settingGroup;

        public ShareRowViewHolder(@NotNull final ShareItemRowBinding v) {
            super(v.rootView);

            this.nameText = v.shareIndividualNameText;
            this.emailText = v.shareIndividualEmailText;
            this.permissionText = v.shareIndividualPermissionText;
            this.permissionOwnerText = v.shareIndividualPermissionOwnerText;
            this.settingGroup = v.shareIndividualSettingGroup;
        }

        @Override
        public void bind(@NonNull final ShareModels.ShareItem itemData) {
            // Items of any other kind are ignored and leave the views as they were. For row items,
            // every field and both visibilities are set on each call, so a recycled holder never
            // keeps text or owner state from its previous row.
            if (itemData instanceof ShareModels.ShareItem.ShareRowItem) {
                final ShareModels.ShareItem.ShareRowItem rowItem = (ShareModels.ShareItem.ShareRowItem) itemData;
                this.nameText.setText(rowItem.name);
                this.emailText.setText(rowItem.email);
                this.permissionText.setText(rowItem.permission);
                // For an owner, the settings group becomes INVISIBLE, which hides it but keeps its
                // space, and the owner label is shown. For anyone else, the label is GONE and
                // takes no space, and the settings group is visible.
                this.settingGroup.setVisibility(rowItem.isOwner ? View.INVISIBLE : View.VISIBLE);
                this.permissionOwnerText.setVisibility(rowItem.isOwner ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Both checks make the same g_2.b call on the same pair, so item identity and content sameness
     * are decided by one rule.
     */
    public static final class ItemDiffCallback extends DiffUtil.ItemCallback<ShareModels.ShareItem> {

        @Override
        public boolean areItemsTheSame(@NonNull final ShareModels.ShareItem oldItem, @NonNull final ShareModels.ShareItem newItem) {
            return g_2.b(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull final ShareModels.ShareItem oldItem, @NonNull final ShareModels.ShareItem newItem) {
            return g_2.b(oldItem, newItem);
        }
    }
}
