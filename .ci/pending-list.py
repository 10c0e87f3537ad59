#!/usr/bin/env python3
"""Rewrites the README section that lists the files waiting in src/pending/java."""
import os, re
ISSUE = [  # (path prefix, why it waits)
    ('com/fenlenex/hxxfapp/ui/article', 'article screens: issue 6'), ('app/article', 'article area: issue 6'),
    ('app/ui/article', 'article adapters: issue 6'), ('app/ui/thumbnail', 'article thumbnails: issue 6'),
    ('com/fenlenex/hxxfapp/ui/businesscard', 'business card screens: issue 7'), ('ui/businesscard', 'card holders: issue 7'),
    ('app/businesscard', 'business card area: issue 7'), ('app/audio', 'voice intro: issue 7'), ('app/video', 'video: issue 7'),
    ('com/fenlenex/libraries', 'image clip / video edit libraries: issue 7'),
    ('com/fenlenex/hxxfapp/ui/client', 'client screens: issue 8'), ('app/client', 'client and clue area: issue 8'),
    ('app/clientsearch', 'client search: issue 8'), ('f/k/a/p/reason', 'reason dialog: issue 8'),
    ('com/fenlenex/hxxfapp/model/bean/Client', 'bean converters: issue 8'), ('com/fenlenex/hxxfapp/model/bean/Clue', 'bean converters: issue 8'),
    ('com/fenlenex/hxxfapp/ui/chat', 'chat: issue 9'), ('app/chat', 'chat: issue 9'),
    ('com/fenlenex/hxxfapp/ui/message', 'left messages: issue 9'), ('app/message', 'left messages: issue 9'),
    ('com/fenlenex/hxxfapp/ui/main', 'MainActivity, the start: issue 5'), ('com/fenlenex/hxxfapp/ui/splash', 'the start: issue 5'),
    ('com/fenlenex/hxxfapp/App', 'the start: issue 5'), ('com/fenlenex/hxxfapp/services', 'push: issue 5'),
    ('com/fenlenex/hxxfapp/wxapi', 'WeChat entry: issue 5'), ('app/ui/version', 'bridge and updates: issue 5'),
    ('app/network/client', 'data layer: issue 4'), ('app/repository', 'data layer: issue 4'), ('src/main/kotlin', 'data layer: issue 4'),
    ('app/src/main', 'data layer: issue 4'),
    ('', 'shared foundation (helpers, App names, base classes, dialogs, WebView layer): issue 3'),
]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
pend = os.path.join(root, 'src/pending/java')
groups = {}
for d, _, fs in os.walk(pend):
    for f in fs:
        rel = os.path.relpath(os.path.join(d, f), pend)
        why = next(w for p, w in ISSUE if rel.startswith(p))
        groups.setdefault(why, []).append(rel)
out = []
for why in sorted(groups, key=lambda w: w.split('issue ')[-1]):
    files = sorted(groups[why])
    out.append(f'- **{why}** ({len(files)}): ' + ', '.join(f'`{f}`' for f in files))
text = '\n'.join(out) if out else '- none'
readme = os.path.join(root, 'README.md')
t = open(readme).read()
t = re.sub(r'(<!-- pending:start -->).*?(<!-- pending:end -->)', lambda m: m.group(1) + '\n' + text + '\n' + m.group(2), t, flags=re.S)
open(readme, 'w').write(t)
