package app.survey.export;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyExceptionTest {

    @Test
    public void describeGivesTheCodesTextThenTheCausesMessage() {
        SurveyException network = new SurveyException(1, new IOException("timed out"));
        assertEquals(SurveyException.messageForCode(1) + "\ntimed out", network.describe(RuntimeEnvironment.getApplication()));

        SurveyException server = new SurveyException("Server returned invalid response.", 2);
        assertEquals(2, server.code);
        assertEquals(SurveyException.messageForCode(2) + "\nServer returned invalid response.", server.describe(RuntimeEnvironment.getApplication()));
    }
}
