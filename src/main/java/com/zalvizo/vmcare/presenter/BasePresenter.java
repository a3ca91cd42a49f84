package com.zalvizo.vmcare.presenter;

/**
 * Base presenter for presenters
 */

public class BasePresenter {
}
