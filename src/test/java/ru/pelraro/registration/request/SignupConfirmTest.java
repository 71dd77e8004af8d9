/*
 * Robolectric tests of the signup confirmation commands against a stub mailbox whose server holds
 * one pending signup. Each command runs on ArbiterFactory's instance and is awaited for at most
 * ten seconds. A wrong captcha is answered with a CAPTCHA status and creates no account, while the
 * right captcha and code return OK with the address and a session URL and create the account. A
 * wrong code ends in a SERVERERROR, and CheckCaptchaCmd accepts the form's captcha but turns a
 * refusal into LIMIT_EXCEED.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.AuthCommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignupConfirmTest {

    private StubMailbox mailbox;
    private Context context;
    /**
     * The second and third values match the id and captcha passed to addSignup in setUp, and the
     * address matches too.
     */
    private final AccountData form = new AccountData("new@example.org", "r1", "kx7", "c1");

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context, false);
        // setUp runs before each test, so each test starts from a freshly registered signup on a
        // new stub mailbox.
        mailbox.server.getSignup().addSignup("r1", "new@example.org", "kx7", "1234");
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    private CommandStatus<?> run(Command<?, CommandStatus<?>> command) throws Exception {
        // execute returns a future; the 10-second bound makes a hung command fail with a
        // TimeoutException instead of blocking the run.
        return command.execute(ArbiterFactory.getInstance(context)).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void wrongCaptchaIsAskedAgainAndTheRightOneCreatesTheAccount() throws Exception {
        // "zzz" differs from the registered captcha kx7, while "1234" is the right code, so only
        // the captcha is wrong.
        CommandStatus<?> again = run(new CodeCaptchaCmd(context, form, "zzz", "1234"));
        assertTrue(again instanceof AuthCommandStatus.CAPTCHA);
        // The status data prints as a map whose key is spelled "capcha", as the command reports
        // it.
        assertEquals("{capcha=wrong}", String.valueOf(again.getData()));
        // The refused attempt must leave no account for the address on the server.
        assertNull(mailbox.server.getStore().account("new@example.org"));

        CommandStatus<?> done = run(new CodeCaptchaCmd(context, form, "kx7", "1234"));
        assertTrue(done instanceof CommandStatus.OK);
        CodeCaptchaCmd.Result result = (CodeCaptchaCmd.Result) done.getData();
        assertEquals("new@example.org", result.getEmail());
        // The session URL is the stub server's base URL followed by the session path and the
        // signup id r1.
        assertEquals(mailbox.server.getUrl() + "/api/v1/user/session?id=r1", result.getCreateSessionUrl());
        assertNotNull(mailbox.server.getStore().account("new@example.org"));
    }

    @Test
    public void refusedRequestsEndInTheSignupErrors() throws Exception {
        // "9999" differs from the registered code 1234 while the captcha is right.
        CommandStatus<?> wrongCode = run(new CodeCaptchaCmd(context, form, "kx7", "9999"));
        assertTrue(wrongCode instanceof CommandStatus.ERROR);
        // For an ERROR status the data is a list of ErrorValue; the cast is unchecked.
        ErrorValue error = ((List<ErrorValue>) wrongCode.getData()).get(0);
        // Status and text are joined so a failure shows both.
        assertEquals(ErrorStatus.SERVERERROR + " wrong_code", error.getStatus() + " " + error.getText());

        assertEquals("captcha_accepted", run(new CheckCaptchaCmd(context, form)).getData());
        // Same address and id, but captcha "bad", which the server refuses.
        CommandStatus<?> refused = run(new CheckCaptchaCmd(context, new AccountData("new@example.org", "r1", "bad", "c1")));
        assertEquals(ErrorStatus.LIMIT_EXCEED, ((List<ErrorValue>) refused.getData()).get(0).getStatus());
    }
}
