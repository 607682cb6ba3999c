/*
 * Describes each dialog the app can show as an Alert object: content text, optional negative,
 * neutral and positive buttons, an item list and a cancelable flag, all exposed through final
 * getters. Subclasses are grouped as General, Transcript, TranscriptEditing, Upload and Recording,
 * and each supplies getContent. Variants without parameters are singletons whose text is loaded
 * from string resources in a static initializer. Variants taking a title, name or email format
 * those into their text in the constructor and compare by those arguments. The base class starts
 * with one confirm button without a listener and a non-cancelable flag.
 */
package tw.welvivel.Yating.Transcriber.types;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Objects;

import tw.welvivel.Yating.Transcriber.App;
import tw.welvivel.Yating.Transcriber.R;

public abstract class Alert {
    /**
     * Initialized before any subclass constructor body or static block uses it, so subclasses can
     * load strings right away; every Alert holds whatever App.getInstance() returned when it was
     * built.
     */
    private final Context context = App.getInstance();
    /**
     * Negative and neutral buttons stay null until a setter assigns them.
     */
    private AlertButton negativeButton;
    private AlertButton neutralButton;
    /**
     * Default positive button: the confirm label with mask 2, so no listener is attached; it stays
     * unless replaced through withPositiveButton or removed with clearPositiveButton.
     */
    private AlertButton positiveButton = new AlertButton(R.string.confirm, (DialogInterface.OnClickListener)null, 2);
    /**
     * Java default false; ActionSheet sets it to true.
     */
    private boolean cancelable;
    private AlertItems alertItems;

    /**
     * Singletons return a shared static value; parameterized alerts return a value built in their
     * constructor.
     */
    public abstract AlertContent getContent();

    /**
     * The accessors are final, so subclasses cannot change what the getters report; buttons and
     * items come only from these fields.
     */
    public final Context getContext() {
        return this.context;
    }

    public final AlertButton getNegativeButton() {
        return this.negativeButton;
    }

    public final AlertButton getNeutralButton() {
        return this.neutralButton;
    }

    public final AlertButton getPositiveButton() {
        return this.positiveButton;
    }

    public final boolean getCancelable() {
        return this.cancelable;
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public final AlertItems getAlertItems() {
        return this.alertItems;
    }

    public final void setAlertItems(AlertItems alertItems) {
        this.alertItems = alertItems;
    }

    /**
     * The with-methods return this so calls can be chained, as in
     * withNegativeButton(b).withNeutralButton(c). They change the alert in place, so a button set
     * on a singleton such as CheckNetwork.INSTANCE stays for every later use of that instance.
     */
    public final Alert withNegativeButton(AlertButton negativeButton) {
        this.negativeButton = negativeButton;
        return this;
    }

    /**
     * Same effect as withNegativeButton but returns nothing; ActionSheet calls it from its
     * constructor.
     */
    public final void setNegativeButton(AlertButton negativeButton) {
        this.negativeButton = negativeButton;
    }

    public final Alert withNeutralButton(AlertButton neutralButton) {
        this.neutralButton = neutralButton;
        return this;
    }

    public final Alert withPositiveButton(AlertButton positiveButton) {
        this.positiveButton = positiveButton;
        return this;
    }

    // The argument is ignored; the positive button is always removed.
    public final void clearPositiveButton(AlertButton positiveButton) {
        this.positiveButton = null;
    }

    /**
     * Grouping base; adds nothing to Alert.
     */
    public abstract static class General extends Alert {
        public General() {
        }

        public final static class CheckNetwork extends General {
            private static final AlertContent content;
            public final static Alert.General.CheckNetwork INSTANCE;

            /**
             * The public constructor still works, but any new instance returns the same static
             * content, so every instance shows the same text.
             */
            public CheckNetwork() {
            }

            @Override
            public AlertContent getContent() {
                return content;
            }

            static {
                // INSTANCE must be assigned before the strings are read, because the context comes
                // from it. The static block runs once, on first use of the class, so the text is
                // fixed then and not reloaded afterwards.
                INSTANCE = new CheckNetwork();
                String title = INSTANCE.getContext().getString(R.string.alert_general_check_network_title);
                String message = INSTANCE.getContext().getString(R.string.alert_general_check_network_message);
                // The two-argument constructor keeps both title and message.
                content = new AlertContent(title, message);
            }
        }

        public final static class LogOut extends General {
            private static final AlertContent content;
            public final static Alert.General.LogOut INSTANCE;

            public LogOut() {
            }

            @Override
            public AlertContent getContent() {
                return content;
            }

            static {
                // Each nested singleton initializes on its own, so loading LogOut does not build
                // CheckNetwork's content.
                INSTANCE = new LogOut();
                String title = INSTANCE.getContext().getString(R.string.alert_general_log_out_title);
                String message = INSTANCE.getContext().getString(R.string.alert_general_log_out_message);
                content = new AlertContent(title, message);
            }
        }
    }

    /**
     * Transcript alerts are either singletons (Unavailable, DeleteAllPermanently, RestoreAll) or
     * built from a title (Delete, DeletePermanently, Restore, Cancel).
     */
    public abstract static class Transcript extends Alert {
        public Transcript() {
        }

        public final static class Unavailable extends Transcript {
            private static final AlertContent content;
            public final static Alert.Transcript.Unavailable INSTANCE;

            public Unavailable() {
            }

            @Override
            public AlertContent getContent() {
                return content;
            }

            static {
                INSTANCE = new Unavailable();
                String message = INSTANCE.getContext().getString(R.string.alert_transcript_unavailable);
                // Mask 1 drops the title, so this alert shows only the message.
                content = new AlertContent((String)null, message, 1);
            }
        }

        public final static class Delete extends Transcript {
            /**
             * Kept next to content so equals, hashCode and toString can use the raw argument
             * instead of the formatted text.
             */
            private final String title;
            private final AlertContent content;

            public Delete(String title) {
                super();
                this.title = title;
                Context context = this.getContext();
                String dialogTitle = context.getString(R.string.alert_transcript_delete_title);
                // The title argument fills the message's format argument, while the dialog title
                // comes from a fixed resource with no arguments.
                String message = this.getContext().getString(R.string.alert_transcript_delete_message, new Object[]{this.title});
                this.content = new AlertContent(dialogTitle, message);
            }

            @Override
            public AlertContent getContent() {
                return this.content;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                } else if (!(obj instanceof Delete)) {
                    return false;
                } else {
                    Alert.Transcript.Delete other = (Alert.Transcript.Delete)obj;
                    // Only title is compared, since content is derived from it; a null title
                    // equals another null title.
                    return Objects.equals(this.title, other.title);
                }
            }

            @Override
            public int hashCode() {
                // Consistent with equals, which also looks only at title.
                return this.title.hashCode();
            }

            @Override
            public String toString() {
                // Shows the raw title, not the formatted content.
                return "Delete(title=" + this.title + ')';
            }
        }

        public final static class DeletePermanently extends Transcript {
            private final String title;
            private final AlertContent content;

            public DeletePermanently(String title) {
                super();
                this.title = title;
                Context context = this.getContext();
                String dialogTitle = context.getString(R.string.alert_transcript_delete_permanently_title);
                // Same formatting as Delete but with other resources. The classes are distinct
                // final types, so a Delete and a DeletePermanently with the same title are not
                // equal.
                String message = this.getContext().getString(R.string.alert_transcript_delete_permanently_message, new Object[]{this.title});
                this.content = new AlertContent(dialogTitle, message);
            }

            @Override
            public AlertContent getContent() {
                return this.content;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                } else if (!(obj instanceof DeletePermanently)) {
                    return false;
                } else {
                    Alert.Transcript.DeletePermanently other = (Alert.Transcript.DeletePermanently)obj;
                    return Objects.equals(this.title, other.title);
                }
            }

            @Override
            public int hashCode() {
                return this.title.hashCode();
            }

            @Override
            public String toString() {
                return "DeletePermanently(title=" + this.title + ')';
            }
        }

        public final static class DeleteAllPermanently extends Transcript {
            private static final AlertContent content;
            public final static Alert.Transcript.DeleteAllPermanently INSTANCE;

            public DeleteAllPermanently() {
            }

            @Override
            public AlertContent getContent() {
                return content;
            }

            static {
                // Singleton like the others; its message resource is loaded without format
                // arguments.
                INSTANCE = new DeleteAllPermanently();
                String title = INSTANCE.getContext().getString(R.string.alert_transcript_delete_all_permanently_title);
                String message = INSTANCE.getContext().getString(R.string.alert_transcript_delete_all_permanently_message);
                content = new AlertContent(title, message);
            }
        }

        public final static class Restore extends Transcript {
            private final String title;
            private final AlertContent content;

            public Restore(String title) {
                super();
                this.title = title;
                String dialogTitle = this.getContext().getString(R.string.alert_transcript_restore_title);
                // Formats the restore message with the title; equality again rests on title alone.
                String message = this.getContext().getString(R.string.alert_transcript_restore_message, new Object[]{this.title});
                this.content = new AlertContent(dialogTitle, message);
            }

            @Override
            public AlertContent getContent() {
                return this.content;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                } else if (!(obj instanceof Restore)) {
                    return false;
                } else {
                    Alert.Transcript.Restore other = (Alert.Transcript.Restore)obj;
                    return Objects.equals(this.title, other.title);
                }
            }

            @Override
            public int hashCode() {
                return this.title.hashCode();
            }

            @Override
            public String toString() {
                return "Restore(title=" + this.title + ')';
            }
        }

        public final static class RestoreAll extends Transcript {
            private static final AlertContent content;
            public final static Alert.Transcript.RestoreAll INSTANCE;

            public RestoreAll() {
            }

            @Override
            public AlertContent getContent() {
                return content;
            }

            static {
                INSTANCE = new RestoreAll();
                String title = INSTANCE.getContext().getString(R.string.alert_transcript_restore_all_title);
                // Both title and message are plain resources without arguments.
                String message = INSTANCE.getContext().getString(R.string.alert_transcript_restore_all_message);
                content = new AlertContent(title, message);
            }
        }

        public final static class Cancel extends Transcript {
            private final String title;
            private final AlertContent content;

            public Cancel(String title) {
                super();
                this.title = title;
                Context context = this.getContext();
                String dialogTitle = context.getString(R.string.alert_transcript_cancel_title);
                // Differs from Delete only in the resources it loads and in its type.
                String message = this.getContext().getString(R.string.alert_transcript_cancel_message, new Object[]{this.title});
                this.content = new AlertContent(dialogTitle, message);
            }

            @Override
            public AlertContent getContent() {
                return this.content;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                } else if (!(obj instanceof Cancel)) {
                    return false;
                } else {
                    Alert.Transcript.Cancel other = (Alert.Transcript.Cancel)obj;
                    return Objects.equals(this.title, other.title);
                }
            }

            @Override
            public int hashCode() {
                return this.title.hashCode();
            }

            @Override
            public String toString() {
                return "Cancel(title=" + this.title + ')';
            }
        }
    }

    /**
     * Editing alerts: one parameterized variant, Concurrent, and two singletons, Expired and End.
     */
    public abstract static class TranscriptEditing extends Alert {
        public TranscriptEditing() {
        }

        public final static class Concurrent extends TranscriptEditing {
            private final String name;
            private final String email;
            private final AlertContent content;

            public Concurrent(String name, String email) {
                super();
                this.name = name;
                this.email = email;
                // Arguments are passed in the order name, email, so the resource's first format
                // argument receives name and the second receives email.
                String message = this.getContext().getString(R.string.alert_transcript_editing_concurrent_message, new Object[]{this.name, this.email});
                // Mask 1 drops the title, leaving only the formatted message.
                this.content = new AlertContent((String)null, message, 1);
            }

            @Override
            public AlertContent getContent() {
                return this.content;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                } else if (!(obj instanceof Concurrent)) {
                    return false;
                } else {
                    Alert.TranscriptEditing.Concurrent other = (Alert.TranscriptEditing.Concurrent)obj;
                    if (!Objects.equals(this.name, other.name)) {
                        return false;
                    } else {
                        // Both name and email must match for two Concurrent alerts to be equal.
                        return Objects.equals(this.email, other.email);
                    }
                }
            }

            @Override
            public int hashCode() {
                // Result is 31 * name hash + email hash, consistent with equals.
                int result = this.name.hashCode();
                result = result * 31 + this.email.hashCode();
                return result;
            }

            @Override
            public String toString() {
                return "Concurrent(name=" + this.name + ", email=" + this.email + ')';
            }
        }

        public final static class Expired extends TranscriptEditing {
            private static final AlertContent content;
            public final static Alert.TranscriptEditing.Expired INSTANCE;

            public Expired() {
            }

            @Override
            public AlertContent getContent() {
                return content;
            }

            static {
                INSTANCE = new Expired();
                String message = INSTANCE.getContext().getString(R.string.alert_transcript_editing_expired_message);
                // Message-only, like Transcript.Unavailable.
                content = new AlertContent((String)null, message, 1);
            }
        }

        public final static class End extends TranscriptEditing {
            private static final AlertContent content;
            public final static Alert.TranscriptEditing.End INSTANCE;

            public End() {
            }

            @Override
            public AlertContent getContent() {
                return content;
            }

            static {
                INSTANCE = new End();
                String title = INSTANCE.getContext().getString(R.string.alert_transcript_editing_end_title);
                String message = INSTANCE.getContext().getString(R.string.alert_transcript_editing_end_message);
                // Uses the two-argument constructor, so both title and message are shown.
                content = new AlertContent(title, message);
            }
        }

    }

    /**
     * Both upload alerts are message-only singletons.
     */
    public abstract static class Upload extends Alert {

        public Upload() {
        }

        public final static class Success extends Upload {
            private static final AlertContent content;
            public final static Alert.Upload.Success INSTANCE;

            public Success() {
            }

            @Override
            public AlertContent getContent() {
                return content;
            }

            static {
                INSTANCE = new Success();
                String message = INSTANCE.getContext().getString(R.string.alert_upload_success_message);
                // Mask 1: no title.
                content = new AlertContent((String)null, message, 1);
            }
        }


        public final static class InvalidUrl extends Upload {
            private static final AlertContent content;
            public final static Alert.Upload.InvalidUrl INSTANCE;

            public InvalidUrl() {
            }

            @Override
            public AlertContent getContent() {
                return content;
            }

            static {
                INSTANCE = new InvalidUrl();
                String message = INSTANCE.getContext().getString(R.string.alert_upload_invalid_url_message);
                content = new AlertContent((String)null, message, 1);
            }
        }

    }


    /**
     * Recording alerts: a message-only singleton, AuthFailed, and a titled one, Save.
     */
    public abstract static class Recording extends Alert {

        public Recording() {
        }

        public final static class AuthFailed extends Recording {
            private static final AlertContent content;
            public final static Alert.Recording.AuthFailed INSTANCE;

            public AuthFailed() {
            }

            @Override
            public AlertContent getContent() {
                return content;
            }

            static {
                INSTANCE = new AuthFailed();
                String message = INSTANCE.getContext().getString(R.string.alert_recording_auth_failed_message);
                content = new AlertContent((String)null, message, 1);
            }
        }


        public final static class Save extends Recording {
            private static final AlertContent content;
            public final static Alert.Recording.Save INSTANCE;

            public Save() {
            }

            @Override
            public AlertContent getContent() {
                return content;
            }

            static {
                INSTANCE = new Alert.Recording.Save();
                // The context is read once into a local variable and then again through INSTANCE;
                // both calls return the same field.
                Context context = INSTANCE.getContext();
                String title = context.getString(R.string.alert_recording_save_audio_title);
                String message = INSTANCE.getContext().getString(R.string.alert_recording_save_audio_message);
                content = new AlertContent(title, message);
            }
        }

    }
}
