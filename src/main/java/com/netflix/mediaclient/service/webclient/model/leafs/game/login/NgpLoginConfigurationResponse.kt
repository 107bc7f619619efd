/*
 * Nested holders mirror the reply path
 * result.data.acquisitionLoginConfiguration.recaptchaConfiguration; the reCAPTCHA block and its
 * siteKey may be absent.
 */
package com.netflix.mediaclient.service.webclient.model.leafs.game.login

/** The server's sign-in configuration. */
class NgpLoginConfigurationResponse(val result: Result) {
    class Result(val data: Data)

    class Data(val acquisitionLoginConfiguration: AcquisitionLoginConfiguration)

    class AcquisitionLoginConfiguration(val recaptchaConfiguration: RecaptchaConfiguration?)

    class RecaptchaConfiguration(val siteKey: String?, val timeoutMs: Int)
}
