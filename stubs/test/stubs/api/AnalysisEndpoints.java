// Stand-in for the app's baby detection service (which can't be had, nor can a baby detector):
// the route that gallery.babyAnalysise.ManualAnalysisBabyPicThread posts each picture to,
// https://analysis.example/detectBaby/isBaby/detectBaby, a multipart body with the scaled picture as
// part "image[]" and the x:* fields. It detects nothing: each picture it is sent is answered
// {status: 200, data: [false]} (no baby seen), which lets the app's tagging run to its end. A body
// without a picture or without x:babyId is answered with status 400.
package stubs.api;

import java.util.Collections;

public final class AnalysisEndpoints {
    public static final String HOST = "analysis.example";

    private AnalysisEndpoints() {
    }

    public static void register(Router router) {
        router.register(HOST, "/detectBaby/isBaby/detectBaby", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Multipart form = Multipart.parse(request);
                if (form.file("image[]") == null || form.field("x:babyId") == null) {
                    throw new ApiError(Status.BAD_REQUEST, "a picture and x:babyId are needed");
                }
                return Collections.singletonList(false);
            }
        });
    }
}
