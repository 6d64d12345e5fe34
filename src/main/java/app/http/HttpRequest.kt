package app.http

import app.body.BodyStream

/** A request whose response body is read as a stream. */
interface HttpRequest : BodyStream
