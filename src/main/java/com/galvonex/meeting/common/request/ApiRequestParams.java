package com.galvonex.meeting.common.request;

/** The callback of the meeting calls whose reply carries no model: the reply's data as text. */
public class ApiRequestParams extends ApiCallback<String> {
}
