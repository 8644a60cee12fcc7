package ctrip.android.service.exposure;

/** An activity that ends its page view itself, so pausing it does not end the page view. */
public interface DisableAutoEndPageView {
}
