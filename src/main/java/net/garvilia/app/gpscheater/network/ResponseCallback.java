package net.garvilia.app.gpscheater.network;

import org.json.JSONObject;

/**
 * Интерфейс для получения ответа на запрос
 */
public interface ResponseCallback {

    void onResponse(final JSONObject jsonResponse, final int requestId);
}
