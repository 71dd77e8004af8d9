package ru.pelraro.mailbox.content;

import android.support.design.widget.CoordinatorLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.MailApplication;
import ru.pelraro.ProgressListenerRegistry;
import ru.pelraro.mailapp.service.sendmessage.NotificationType;
import ru.pelraro.mailbox.cmd.ProgressListenerHolder;
import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SendProgressSnackbarTest {

    @Test
    public void sendStatusesReachTheScreensSnackbar() {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        ContextThemeWrapper themed = new ContextThemeWrapper(app, R.style.AppTheme);
        CoordinatorLayout container = new CoordinatorLayout(themed);
        SnackbarUpdater snackbars = new SnackbarUpdater(container, LayoutInflater.from(themed), themed);
        snackbars.onAttachSnackBar();
        final SendingMessageSnackBarUpdater sending = new SendingMessageSnackBarUpdater(snackbars);
        Locator.from(app).locate(ProgressListenerRegistry.class).register(new ProgressListenerHolder<Object>() {
            @Override
            public void updateProgress(Object status) {
                sending.updateSnackBarView((SendMessageProgressDetachableStatus) status);
            }
        });
        SendMessageProgressDetachable progress = new SendMessageProgressDetachable(app);

        progress.updateProgress(status(NotificationType.SENDING));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.send_progress_sending), shownText(container));

        progress.updateProgress(status(NotificationType.SENT));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.send_progress_sent), shownText(container));
    }

    private static SendMessageProgressDetachableStatus status(NotificationType type) {
        return SendMessageProgressDetachableStatus.getBuilder().setCurrentOperationStatus(type)
                .setMessageAccount("user@example.org").build();
    }

    private static String shownText(ViewGroup container) {
        View snackbar = container.getChildAt(container.getChildCount() - 1);
        return ((TextView) snackbar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }
}
