/*
 * Routes Moshi's adapter lookups for the Miro API and request types to their dedicated adapter
 * classes. Moshi calls create with a type and its qualifier annotations. The raw class is compared
 * against each listed class and the matching adapter is built; any other type yields null, so
 * Moshi tries its next factory. Adapters that take the Moshi instance fetch adapters for their
 * nested types from it. Those lookups can come back through this factory, as UserAdapter's lookup
 * for User.Picture does.
 */
package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

object MiroAdapterFactory: JsonAdapter.Factory {

    /**
     * Comparison uses the exact raw class. A parameterized type therefore matches on its raw
     * class, while a subclass of a listed type matches nothing. Each call builds a new adapter
     * instance, and the object itself holds no state.
     */
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        return when (Types.getRawType(type)) {
            // Every case returns null when qualifier annotations are present. This leaves
            // annotated uses of these types to another factory, and the lookup fails if no factory
            // claims them.
            MiroApi.AccessToken::class.java -> if (annotations.isEmpty()) AccessTokenJsonAdapter() else null
            MiroApi.Authorization::class.java -> if (annotations.isEmpty()) AuthorizationJsonAdapter(moshi) else null
            MiroApi.Board::class.java -> if (annotations.isEmpty()) BoardJsonAdapter() else null
            MiroApi.CreatedWidget::class.java -> if (annotations.isEmpty()) CreatedWidgetJsonAdapter() else null
            MiroApi.MiniTeam::class.java -> if (annotations.isEmpty()) MiniTeamJsonAdapter() else null
            MiroApi.MiniUser::class.java -> if (annotations.isEmpty()) MiniUserAdapter() else null
            MiroApi.User::class.java -> if (annotations.isEmpty()) UserAdapter(moshi) else null
            MiroApi.User.Picture::class.java -> if (annotations.isEmpty()) UserPictureAdapter(moshi) else null
            MiroApiImpl.GenericError::class.java -> if (annotations.isEmpty()) GenericErrorJsonAdapter() else null
            MiroRequests.BackgroundColor::class.java -> if (annotations.isEmpty()) BackgroundColorAdapter() else null
            MiroRequests.BorderStyle::class.java -> if (annotations.isEmpty()) MiroBorderStyleJsonAdapter() else null
            MiroRequests.CreateBoard::class.java -> if (annotations.isEmpty()) MiroCreateBoardJsonAdapter(moshi) else null
            MiroRequests.CreateBoard.SharingPolicy::class.java -> if (annotations.isEmpty()) MiroSharingPolicyJsonAdapter(moshi) else null
            MiroRequests.CreateBoard.SharingPolicy.Access::class.java -> if (annotations.isEmpty()) MiroSharingAccessJsonAdapter() else null
            MiroRequests.CreateBoard.SharingPolicy.TeamAccess::class.java -> if (annotations.isEmpty()) MiroTeamAccessJsonAdapter() else null
            MiroRequests.CreateWidget::class.java -> if (annotations.isEmpty()) MiroCreateWidgetJsonAdapter(moshi) else null
            MiroRequests.CreateWidget.Shape::class.java -> if (annotations.isEmpty()) MiroWidgetShapeJsonAdapter(moshi) else null
            MiroRequests.CreateWidget.Shape.Style::class.java -> if (annotations.isEmpty()) ShapeStyleJsonAdapter(moshi) else null
            MiroRequests.CreateWidget.Shape.Type::class.java -> if (annotations.isEmpty()) ShapeTypeJsonAdapter() else null
            MiroRequests.CreateWidget.Sticker::class.java -> if (annotations.isEmpty()) StickerJsonAdapter(moshi) else null
            MiroRequests.CreateWidget.Sticker.Style::class.java -> if (annotations.isEmpty()) StyleJsonAdapter(moshi) else null
            MiroRequests.CreateWidget.Text::class.java -> if (annotations.isEmpty()) CreateWidgetTextJsonAdapter(moshi) else null
            MiroRequests.CreateWidget.Text.Style::class.java -> if (annotations.isEmpty()) TextStyleJsonAdapter(moshi) else null
            MiroRequests.FontFamily::class.java -> if (annotations.isEmpty()) FontFamilyAdapter() else null
            MiroRequests.TextAlign::class.java -> if (annotations.isEmpty()) TextAlignAdapter() else null
            MiroRequests.TextAlignVertical::class.java -> if (annotations.isEmpty()) TextAlignVerticalAdapter() else null
            else -> null
        }
    }
}
